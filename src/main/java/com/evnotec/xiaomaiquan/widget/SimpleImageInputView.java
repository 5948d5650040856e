/*
 * Lets the user build a horizontal list of up to mMax images, picked through an image picker
 * dialog, previewed on tap and removed with a delete button. Picked images sit in GROUP_IMAGE and
 * a single add tile sits in GROUP_ADD; the tile is removed once the image count reaches mMax and
 * restored below it. setHost must be called first because it creates the adapter, and until then
 * each operation logs and returns. Adapter changes are posted to the RecyclerView's next animation
 * frame, wrapped in SafetyRunnable.
 */
package com.evnotec.xiaomaiquan.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.Lists;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.idonans.uniontype.Host;
import com.idonans.uniontype.SimpleUnionTypeMapper;
import com.idonans.uniontype.UnionTypeAdapter;
import com.idonans.uniontype.UnionTypeItemObject;
import com.idonans.uniontype.UnionTypeViewHolder;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.SafetyRunnable;
import com.evnotec.xiaomaiquan.common.imagepicker.ImageData;
import com.evnotec.xiaomaiquan.common.imagepicker.ImagePickerDialog;
import com.evnotec.xiaomaiquan.common.imagepicker.ImageSelector;
import com.evnotec.xiaomaiquan.common.imagepreview.ImagePreviewDialog;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 选择图片
 */
public class SimpleImageInputView extends FrameLayout {

    /**
     * Adapter group ids; images and the add tile are kept in separate groups so each can be
     * counted and cleared on its own.
     */
    private static final int GROUP_IMAGE = 1;
    private static final int GROUP_ADD = 2;

    private UnionTypeAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Image limit, 9 by default, overridable by the styleable attribute at index 1.
     */
    int mMax = 9;
    /**
     * Gap between neighbouring items, 10 dp by default, overridable by the attribute at index 0.
     */
    private int mSpacing = DimenUtil.dp2px(10);

    public SimpleImageInputView(@NonNull Context context) {
        this(context, null);
    }

    public SimpleImageInputView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleImageInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SimpleImageInputView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimpleImageInputView, defStyleAttr, defStyleRes);
        // Indices are positions in the R.styleable.SimpleImageInputView array, so they depend on
        // the attribute order declared there.
        mMax = ta.getInteger(1, mMax);
        mSpacing = ta.getDimensionPixelSize(0, mSpacing);
        // Recycled once both values are read; the array must not be used afterwards.
        ta.recycle();

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Only items after the first get a left gap, so three images plus the add tile get
                // three gaps of mSpacing and none at the start.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.set(mSpacing, 0, 0, 0);
                }
            }
        });
        this.addView(mRecyclerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Each call builds a fresh adapter, so any images already in the list are dropped.
     */
    public void setHost(Activity host) {
        mAdapter = new UnionTypeAdapter();
        mAdapter.setHost(Host.Factory.create(host, mRecyclerView, mAdapter));
        mAdapter.setUnionTypeMapper(new InnerUnionTypeMapper());
        mRecyclerView.setAdapter(mAdapter);

        // Puts the add tile into the empty list so the user has something to tap.
        syncAddStatus();
    }

    @NonNull
    public List<ImageData.ImageInfo> getSelectedImageInfos() {
        List<ImageData.ImageInfo> result = new ArrayList<>();

        try {
            if (mAdapter == null) {
                Timber.e("adapter is null");
                return result;
            }

            int size = mAdapter.getData().getGroupItemCount(GROUP_IMAGE);
            for (int i = 0; i < size; i++) {
                UnionTypeItemObject item = mAdapter.getGroupItem(GROUP_IMAGE, i);
                if (item != null) {
                    result.add((ImageData.ImageInfo) item.itemObject);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Does not enforce mMax itself; the limit is kept by the picker's canSelect. Null entries are
     * skipped.
     */
    private void appendImages(List<ImageData.ImageInfo> images) {
        mRecyclerView.postOnAnimation(new SafetyRunnable(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    Timber.e("adapter is null");
                    return;
                }

                if (images == null || images.isEmpty()) {
                    return;
                }

                List<UnionTypeItemObject> wrapped = new ArrayList<>();
                for (ImageData.ImageInfo info : images) {
                    if (info != null) {
                        wrapped.add(new UnionTypeItemObject(InnerUnionTypeMapper.UNION_TYPE_IMAGE, info));
                    }
                }

                mAdapter.appendGroupItems(GROUP_IMAGE, wrapped);

                // Needed so the add tile goes away if this append reached mMax; it is posted
                // again, so it runs on a later frame.
                syncAddStatus();
            }
        }));
    }

    private void syncAddStatus() {
        mRecyclerView.postOnAnimation(new SafetyRunnable(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    Timber.e("adapter is null");
                    return;
                }

                // At or above the limit the add tile is removed; below it, a tile is appended only
                // if none exists, so repeated calls never stack tiles.
                if (mAdapter.getData().getGroupItemCount(GROUP_IMAGE) >= mMax) {
                    mAdapter.clearGroupItems(GROUP_ADD);
                } else {
                    if (mAdapter.getData().getGroupItemCount(GROUP_ADD) <= 0) {
                        // The payload is a placeholder; the add holder ignores its data.
                        mAdapter.appendGroupItems(GROUP_ADD, Lists.newArrayList(new UnionTypeItemObject(InnerUnionTypeMapper.UNION_TYPE_ADD, new Object())));
                    }
                }
            }
        }));
    }

    private void startImagePicker() {
        mRecyclerView.postOnAnimation(new SafetyRunnable(new Runnable() {
            @Override
            public void run() {
                if (mAdapter == null) {
                    Timber.e("adapter is null");
                    return;
                }

                int groupItemCount = mAdapter.getData().getGroupItemCount(GROUP_IMAGE);
                if (groupItemCount >= mMax) {
                    TipUtil.show("最多选择" + mMax + "张图片");
                    return;
                }

                // With mMax 9 and 6 images shown, 3 more may be chosen in this dialog.
                final int maxSizeRemain = mMax - groupItemCount;

                Activity host = mAdapter.getHost().getActivity();
                if (host == null) {
                    Timber.e("activity is null");
                    return;
                }

                // The dialog attaches to the activity's content view.
                ImagePickerDialog dialog = new ImagePickerDialog(host, (ViewGroup) host.findViewById(android.R.id.content));
                dialog.setImageSelector(new ImageSelector.SimpleImageSelector() {
                    @Override
                    public boolean canSelect(@NonNull List<ImageData.ImageInfo> currentSelectedList, @NonNull ImageData.ImageInfo willAddToSelectList) {
                        // Rejects the pick when the dialog's current selection already fills the
                        // remaining slots; the tip quotes the overall limit, not the remainder.
                        if (currentSelectedList.size() >= maxSizeRemain) {
                            TipUtil.show("最多选择" + mMax + "张图片");
                            return false;
                        }

                        return true;
                    }
                });
                dialog.setOnImagePickListener(new ImagePickerDialog.OnImagePickListener() {
                    @Override
                    public boolean onImagePicked(List<ImageData.ImageInfo> list) {
                        // Picked images are appended on a posted task, and the add tile is
                        // resynced after that.
                        appendImages(list);
                        return true;
                    }
                });
                dialog.show();
            }
        }));
    }

    /**
     * Maps the two union types to holder creators; the type numbers are the ones wrapped around
     * items in appendImages and syncAddStatus.
     */
    private class InnerUnionTypeMapper extends SimpleUnionTypeMapper {

        private static final int UNION_TYPE_IMAGE = 1;
        private static final int UNION_TYPE_ADD = 2;

        private InnerUnionTypeMapper() {
            put(UNION_TYPE_IMAGE, new Creator() {
                @NonNull
                @Override
                public UnionTypeViewHolder<?> create(@NonNull Host host) {
                    return new UnionTypeImageHolder(host);
                }
            });
            put(UNION_TYPE_ADD, new Creator() {
                @NonNull
                @Override
                public UnionTypeViewHolder<?> create(@NonNull Host host) {
                    return new UnionTypeAddHolder(host);
                }
            });
        }
    }

    /**
     * The add tile; tapping it opens the picker, bounded by the slots left.
     */
    class UnionTypeAddHolder extends UnionTypeViewHolder<Object> {

        @BindView(R.id.add)
        View mAdd;

        public UnionTypeAddHolder(@NonNull Host host) {
            super(host, R.layout.simple_image_input_view_union_type_add);
            ButterKnife.bind(this, itemView);

            ViewUtil.onClick(mAdd, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startImagePicker();
                }
            });
        }

        @Override
        public void onBind(int position, Object data) {
            // ignore
        }

    }

    /**
     * One picked image with a delete button; tapping the image previews it.
     */
    class UnionTypeImageHolder extends UnionTypeViewHolder<ImageData.ImageInfo> {

        @BindView(R.id.image)
        RoundWebImageView mImage;
        @BindView(R.id.delete)
        View mDelete;

        public UnionTypeImageHolder(@NonNull Host host) {
            super(host, R.layout.simple_image_input_view_union_type_image);
            ButterKnife.bind(this, itemView);

            ViewUtil.onClick(mDelete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecyclerView.postOnAnimation(new SafetyRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // Read when the posted task runs, because the position can shift, or
                            // become negative, if the data changes before then.
                            int position = getAdapterPosition();
                            if (position >= 0) {
                                if (mAdapter == null) {
                                    Timber.e("adapter is null");
                                    return;
                                }

                                // Removal is by overall adapter position. The add tile is resynced
                                // only if something was removed, so it returns once the count
                                // drops below mMax.
                                if (mAdapter.removeItem(position)) {
                                    syncAddStatus();
                                }
                            }
                        }
                    }));
                }
            });
        }

        @Override
        public void onBind(int position, ImageData.ImageInfo data) {
            // Both the image and its click listener are reset on each bind because a recycled
            // holder shows a different image.
            mImage.load(data.path);
            ViewUtil.onClick(mImage, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAdapter == null) {
                        Timber.e("adapter is null");
                        return;
                    }

                    Activity host = mAdapter.getHost().getActivity();
                    if (host == null) {
                        Timber.e("activity is null");
                        return;
                    }

                    // The preview holds only this image's path, not the whole selection.
                    ImagePreviewDialog dialog = new ImagePreviewDialog(host, (ViewGroup) host.findViewById(android.R.id.content), Lists.newArrayList(data.path));
                    dialog.show();
                }
            });
        }

    }

}

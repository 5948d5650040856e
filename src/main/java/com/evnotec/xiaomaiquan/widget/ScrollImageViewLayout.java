/*
 * Shows a horizontal, snapping strip of images inflated from a layout, where the host adds and
 * removes entries one at a time. Each image is wrapped with this layout as an extra object and
 * appended to the adapter's group 0. Adding an image scrolls smoothly to the new last item, at a
 * third of the usual speed through SmoothScrollLayoutManager. The show and hide callbacks fire
 * when the strip goes from empty to one item and back to none, and delete requests are passed on
 * to the delete listener.
 */
package com.evnotec.xiaomaiquan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.idonans.uniontype.Host;
import com.idonans.uniontype.UnionTypeAdapter;
import com.idonans.uniontype.UnionTypeItemObject;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImageData;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.UnionTypeAppImplMapper;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.widget.animator.AlbumItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈滚动的图片
 */
public class ScrollImageViewLayout extends FrameLayout {

    /**
     * Created in initData.
     */
    private UnionTypeAdapter mAdapter;

    private RecyclerView mRecyclerView;
    /**
     * Total horizontal gap between neighbouring items; each item takes half of it on each side.
     */
    private int itemDecoration = DensityUtils.dp2px(12f);

    // 辅助RecyclerView对齐
    private LinearSnapHelper pagerSnapHelper;

    private OnImageDeleteListener onImageDeleteListener;
    private OnAnimationChangeListener onAnimationChangeListener;


    public ScrollImageViewLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ScrollImageViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScrollImageViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_scroll_image_view_layout, this);
        // Must run before initData, which configures this RecyclerView.
        mRecyclerView = findViewById(R.id.mRecyclerView);
        initData();
    }

    private void initData() {

        mAdapter = new UnionTypeAdapter();
        // The context is cast to Activity, so this view throws ClassCastException if it is created
        // with any other kind of context.
        mAdapter.setHost(Host.Factory.create(((Activity) getContext()), mRecyclerView, mAdapter));
        mAdapter.setUnionTypeMapper(new UnionTypeAppImplMapper());
        mRecyclerView.setLayoutManager(new SmoothScrollLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setItemAnimator(new AlbumItemAnimator());
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // With itemDecoration of 36 px, each item gets 18 px on the left and right, so
                // neighbours sit 36 px apart and the ends of the strip get 18 px.
                outRect.left = itemDecoration / 2;
                outRect.right = itemDecoration / 2;
            }
        });
        // Snaps the item nearest the centre into place when a fling or drag ends.
        pagerSnapHelper = new LinearSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void addImageData(ImageData.ImageInfo data) {
        UnionTypeItemObject imageData = create(data);

        List<UnionTypeItemObject> list = new ArrayList<>();
        list.add(imageData);
        mAdapter.appendGroupItems(0, list);
        // A count of exactly 1 right after appending means the strip was empty before, so the show
        // callback fires once per empty-to-non-empty change.
        if (onAnimationChangeListener != null && mAdapter.getItemCount() == 1) {
            onAnimationChangeListener.animationShow(data);
        }
        // Posted so the scroll starts after the adapter change; the target is read when the task
        // runs, so it is the last item at that moment.
        mRecyclerView.postOnAnimation(() -> mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() - 1));

    }

    /**
     * Matches by reference, so only the same ImageInfo instance that was added is removed; an
     * equal copy is ignored.
     */
    public void removeImageData(ImageData.ImageInfo data) {
        List<UnionTypeItemObject> unionTypeItemObjectList = mAdapter.getData().getGroupItems(0);
        for (int i = 0; i < unionTypeItemObjectList.size(); i++) {
            UnionTypeItemObject unionTypeItemObject = unionTypeItemObjectList.get(i);
            ImageData.ImageInfo imageInfo = (ImageData.ImageInfo) ((DataObject) unionTypeItemObject.itemObject).object;
            if (imageInfo == data) {
                mAdapter.removeGroupItem(0, i);
                // Hide fires only once the last item is gone.
                if (onAnimationChangeListener != null && mAdapter.getItemCount() <= 0) {
                    onAnimationChangeListener.AnimationHide();
                }
            }
        }
    }


    /**
     * Union type 13 is the value the mapper set in initData is asked to resolve; this layout
     * travels as the first extra object next to the image.
     */
    private UnionTypeItemObject create(@NonNull ImageData.ImageInfo to) {
        DataObject dataObject = new DataObject(to).putExtObjectObject1(ScrollImageViewLayout.this);
        return UnionTypeItemObject.valueOf(13, dataObject);
    }

    /**
     * Does nothing when no delete listener is set, and removes nothing itself, so the listener
     * decides whether to call removeImageData.
     */
    public void notifyOnImageDelete(ImageData.ImageInfo info) {
        if (onImageDeleteListener != null) {
            onImageDeleteListener.delete(info);
        }
    }

    public void setOnAnimationChangeListener(OnAnimationChangeListener onAnimationChangeListener) {
        this.onAnimationChangeListener = onAnimationChangeListener;
    }

    public void setOnImageDeleteListener(OnImageDeleteListener onImageDeleteListener) {
        this.onImageDeleteListener = onImageDeleteListener;
    }

    public interface OnImageDeleteListener {
        void delete(ImageData.ImageInfo imageInfo);
    }

    /**
     * animationShow receives the first image added to an empty strip; AnimationHide is called with
     * no data when the strip empties.
     */
    public interface OnAnimationChangeListener {
        void animationShow(ImageData.ImageInfo imageInfo);

        void AnimationHide();
    }

}

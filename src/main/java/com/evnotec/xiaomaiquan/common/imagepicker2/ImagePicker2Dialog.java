/*
 * Builds a grid, a bucket list and a horizontal pager over one content layout, plus the optional
 * strip. An ImageLoader started in the constructor reports through onLoadFinish, which wraps the
 * result in UnionTypeImageData, picks the first bucket and refreshes the views; until then every
 * refresh returns early. Selection rules pass through mInnerImageSelector, which requires both the
 * caller's selector and the defaults to allow a step. Back presses close the pager, then the
 * bucket list, before the dialog's own handling.
 */
package com.evnotec.xiaomaiquan.common.imagepicker2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.idonans.uniontype.Host;
import com.idonans.uniontype.UnionTypeAdapter;
import com.idonans.uniontype.UnionTypeItemObject;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.UnionTypeAppImplMapper;
import com.evnotec.xiaomaiquan.widget.GridItemDecoration;
import com.evnotec.xiaomaiquan.widget.ScrollImageViewLayout;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Image picker over the device's MediaStore images (ImageData.ImageLoader): a grid of the
 * selected bucket, a bucket list (tap the title), a pager over the bucket (预览, opens at the first
 * selected image) and, with showSelectedStrip, a strip of the selected images whose delete button
 * deselects. 完成 hands the selection to the OnImagePickListener when the selector allows it.
 */
public class ImagePicker2Dialog implements ImageData.ImageLoaderCallback, ViewBackLayer.OnBackPressedListener {

    private final Activity mActivity;
    private final ViewDialog mViewDialog;
    private ImageData.ImageLoader mImageLoader;
    private final GridView mGridView;
    /**
     * Package-visible. The constructor sets both, and the code still null-checks them before use.
     */
    @Nullable
    BucketView mBucketView;
    @Nullable
    PagerView mPagerView;

    /**
     * Null until onLoadFinish runs. Every reader either checks it for null or relies on a caller
     * that did.
     */
    @Nullable
    private UnionTypeImageData mUnionTypeImageData;
    /**
     * The caller's rules; null means only the defaults apply.
     */
    @Nullable
    private ImageSelector mOutImageSelector;
    private OnImagePickListener mOnImagePickListener;
    private OnDismissListener mDismissListener;

    public ImagePicker2Dialog(Activity activity, ViewGroup parentView, boolean showSelectedStrip) {
        mActivity = activity;
        // The hide listener closes the loader on every hide, whatever path led to it.
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_image_picker_2_dialog)
                .setOnShowListener(() -> {
                    // Listener fields are read when each event fires, so a dismiss listener set
                    // after construction is still called.
                    if (mDismissListener != null) {
                        mDismissListener.onShow();
                    }
                })
                .setOnHideListener(immediately -> {
                    mImageLoader.close();
                    if (mDismissListener != null) {
                        mDismissListener.onDismiss();
                    }
                })
                .setOnBackPressedListener(this)
                .setParentView(parentView)
                .dimBackground(true)
                .create();

        // The views are built before the loader starts, so a finished load always has views to
        // refresh.
        mGridView = new GridView(showSelectedStrip);
        mBucketView = new BucketView();
        mPagerView = new PagerView();

        // mInnerImageSelector is set by a field initializer, which runs before this constructor
        // body, so it is already non-null here.
        mImageLoader = new ImageData.ImageLoader(this, mInnerImageSelector);
        mImageLoader.start();
    }

    /**
     * The caller's rules on top of the default ones: both must allow.
     */
    private final ImageSelector mInnerImageSelector = new ImageSelector.SimpleImageSelector() {
        // The caller's check runs first and short-circuits, so super is consulted only when the
        // caller allows or no caller selector is set.
        @Override
        public boolean accept(@NonNull ImageData.ImageInfo imageInfo) {
            return (mOutImageSelector == null || mOutImageSelector.accept(imageInfo)) && super.accept(imageInfo);
        }

        @Override
        public boolean canSelect(@NonNull List<ImageData.ImageInfo> selectedImages, @NonNull ImageData.ImageInfo targetImage) {
            return (mOutImageSelector == null || mOutImageSelector.canSelect(selectedImages, targetImage))
                    && super.canSelect(selectedImages, targetImage);
        }

        @Override
        public boolean canDeselect(@NonNull List<ImageData.ImageInfo> selectedImages, int selectedIndex, @NonNull ImageData.ImageInfo targetImage) {
            return (mOutImageSelector == null || mOutImageSelector.canDeselect(selectedImages, selectedIndex, targetImage))
                    && super.canDeselect(selectedImages, selectedIndex, targetImage);
        }

        @Override
        public boolean canFinishSelect(@NonNull List<ImageData.ImageInfo> selectedImages) {
            return (mOutImageSelector == null || mOutImageSelector.canFinishSelect(selectedImages))
                    && super.canFinishSelect(selectedImages);
        }
    };

    /**
     * Refreshes at once so the submit button reflects the new canFinishSelect. Before the load
     * finishes, the refresh returns early.
     */
    public void setImageSelector(@Nullable ImageSelector imageSelector) {
        mOutImageSelector = imageSelector;
        notifyImageDataChanged();
    }

    public void setOnImagePickListener(OnImagePickListener listener) {
        mOnImagePickListener = listener;
    }

    public void setDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void show() {
        // Showing does not restart the loader, which was started once in the constructor.
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    @Override
    public void onLoadFinish(@NonNull ImageData imageData) {
        // The callback may arrive off the main thread, so views are touched only inside runOnUi.
        Threads.runOnUi(() -> {
            mUnionTypeImageData = new UnionTypeImageData(this, imageData);
            // With no buckets, bucketSelected is left as it was.
            if (!imageData.buckets.isEmpty()) {
                imageData.bucketSelected = imageData.buckets.get(0);
            }
            notifyImageDataChanged();
        });
    }

    /**
     * Shows the selected bucket's images, the buckets and the selection state again.
     */
    public void notifyImageDataChanged() {
        // Before loading finishes there is nothing to show, so all three refreshes are skipped.
        if (mUnionTypeImageData == null) {
            return;
        }
        ImageData imageData = mUnionTypeImageData.imageData;
        // The bucket is shown first, then the bucket list, then the buttons, which read the
        // current selection.
        mGridView.showBucket(imageData.bucketSelected);
        mBucketView.refresh();
        mGridView.syncSelectedStatus();
    }

    /**
     * Only the strip is updated, so with showSelectedStrip false these two methods do nothing.
     */
    public void notifyImageSelected(ImageData.ImageInfo imageInfo) {
        if (mGridView.mScrollImageView != null) {
            mGridView.mScrollImageView.addImageData(imageInfo);
        }
    }

    public void notifyImageDeselected(ImageData.ImageInfo imageInfo) {
        if (mGridView.mScrollImageView != null) {
            mGridView.mScrollImageView.removeImageData(imageInfo);
        }
    }

    @Override
    public boolean onBackPressed() {
        // The pager closes before the bucket list, one layer per press. Returning false leaves the
        // press to the dialog.
        if (mPagerView != null && mPagerView.isShown()) {
            mPagerView.hide();
            return true;
        }
        if (mBucketView != null && mBucketView.isShown()) {
            mBucketView.hide();
            return true;
        }
        return false;
    }

    private void requestFinishPick() {
        if (mUnionTypeImageData == null || mOnImagePickListener == null) {
            return;
        }
        List<ImageData.ImageInfo> selected = mUnionTypeImageData.imageData.imageInfosSelected;
        // Checked again here, even though the submit button is disabled when this check fails.
        if (!mInnerImageSelector.canFinishSelect(selected)) {
            return;
        }
        // The listener gets a copy, so changes it makes do not alter the dialog's selection. A
        // true result hides the dialog.
        if (mOnImagePickListener.onImagePick(new ArrayList<>(selected))) {
            hide();
        }
    }

    private static UnionTypeAdapter createAdapter(Activity activity, RecyclerView recyclerView) {
        UnionTypeAdapter adapter = new UnionTypeAdapter();
        // Host and mapper are both set before the adapter is attached to the RecyclerView.
        adapter.setHost(Host.Factory.create(activity, recyclerView, adapter));
        adapter.setUnionTypeMapper(new UnionTypeAppImplMapper());
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    private static void setItems(UnionTypeAdapter adapter, @Nullable List<UnionTypeItemObject> items) {
        // All items live in group 0, and a null list leaves it empty.
        adapter.clearGroupItems(0);
        if (items != null) {
            adapter.appendGroupItems(0, items);
        }
    }

    /**
     * Top bar, image grid of the selected bucket and the optional strip of selected images.
     */
    private class GridView {
        private final TextView mTitle;
        private final TextView mPreview;
        private final TextView mSubmit;
        private final UnionTypeAdapter mAdapter;
        @Nullable
        private final ScrollImageViewLayout mScrollImageView;
        @Nullable
        private ImageData.ImageBucket mShownBucket;

        private GridView(boolean showSelectedStrip) {
            View contentView = mViewDialog.getContentView();
            mTitle = contentView.findViewById(R.id.grid_top_bar_title);
            mPreview = contentView.findViewById(R.id.grid_top_bar_preview);
            mSubmit = contentView.findViewById(R.id.grid_top_bar_submit);
            RecyclerView recyclerView = contentView.findViewById(R.id.grid_recycler_view);
            // Four columns, with a 4-column decoration spacing items 2dp apart.
            recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 4));
            recyclerView.addItemDecoration(new GridItemDecoration(4, DimenUtil.dp2px(2.0f), false));
            mAdapter = createAdapter(mActivity, recyclerView);

            ScrollImageViewLayout scrollImageView = contentView.findViewById(R.id.scroll_image_view);
            // The strip starts hidden, and only its animation callbacks show or hide it.
            ViewUtil.setVisibilityIfChanged(scrollImageView, View.GONE);
            if (showSelectedStrip) {
                scrollImageView.setOnImageDeleteListener(imageInfo -> {
                    // The deselect is announced only when remove returns true, so deleting an
                    // image that is no longer selected does nothing.
                    if (mUnionTypeImageData != null && mUnionTypeImageData.imageData.imageInfosSelected.remove(imageInfo)) {
                        mUnionTypeImageData.notifyOnImageDelete(imageInfo);
                    }
                });
                scrollImageView.setOnAnimationChangeListener(new ScrollImageViewLayout.OnAnimationChangeListener() {
                    @Override
                    public void animationShow(ImageData.ImageInfo imageInfo) {
                        ViewUtil.setVisibilityIfChanged(scrollImageView, View.VISIBLE);
                    }

                    @Override
                    public void AnimationHide() {
                        ViewUtil.setVisibilityIfChanged(scrollImageView, View.GONE);
                    }
                });
                mScrollImageView = scrollImageView;
            } else {
                // Without the strip, no listeners are installed and the view stays hidden.
                mScrollImageView = null;
            }

            ViewUtil.onClick(contentView.findViewById(R.id.grid_top_bar_close), v -> hide());
            ViewUtil.onClick(mTitle, v -> {
                if (mBucketView != null) {
                    if (mBucketView.isShown()) {
                        mBucketView.hide();
                    } else {
                        mBucketView.show();
                    }
                }
            });
            ViewUtil.onClick(mPreview, v -> {
                // Requires loaded data and a non-empty selection, which PagerView.show relies on
                // for get(0).
                if (mPagerView != null && mUnionTypeImageData != null && !mUnionTypeImageData.imageData.imageInfosSelected.isEmpty()) {
                    mPagerView.show();
                }
            });
            ViewUtil.onClick(mSubmit, v -> requestFinishPick());
            // Runs before any data is loaded, so it shows 完成 with submit and preview disabled.
            syncSelectedStatus();
        }

        private void showBucket(@Nullable ImageData.ImageBucket bucket) {
            if (mUnionTypeImageData == null) {
                return;
            }
            // The all-images bucket gets a fixed title, and a null bucket clears the title.
            if (bucket != null && bucket.isAllBucket()) {
                mTitle.setText("所有照片");
            } else {
                mTitle.setText(bucket == null ? null : bucket.name);
            }
            // A different bucket replaces the items from unionTypeGridMap. The same bucket only
            // rebinds the existing items.
            if (mShownBucket == null || !mShownBucket.equals(bucket)) {
                mShownBucket = bucket;
                setItems(mAdapter, bucket == null ? null : mUnionTypeImageData.unionTypeGridMap.get(bucket));
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }

        private void syncSelectedStatus() {
            List<ImageData.ImageInfo> selected = mUnionTypeImageData == null
                    ? new ArrayList<>() : mUnionTypeImageData.imageData.imageInfosSelected;
            // Example: three selected images give 完成(3), and none gives 完成.
            mSubmit.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + ")");
            // Submit needs loaded data and canFinishSelect. Preview needs at least one selected
            // image.
            mSubmit.setEnabled(mUnionTypeImageData != null && mInnerImageSelector.canFinishSelect(selected));
            mPreview.setEnabled(!selected.isEmpty());
        }
    }

    /**
     * List of all buckets over the grid; a tap selects the bucket (UnionTypeImageData).
     */
    class BucketView {
        private final RecyclerView mRecyclerView;
        private final UnionTypeAdapter mAdapter;

        /**
         * Starts hidden. show and hide only change visibility, keeping the adapter and its items.
         */
        private BucketView() {
            mRecyclerView = mViewDialog.getContentView().findViewById(R.id.bucket_recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
            mAdapter = createAdapter(mActivity, mRecyclerView);
            ViewUtil.setVisibilityIfChanged(mRecyclerView, View.GONE);
        }

        /**
         * Visibility is the only state, and VISIBLE counts as shown.
         */
        boolean isShown() {
            return mRecyclerView.getVisibility() == View.VISIBLE;
        }

        void refresh() {
            // Items are replaced only when the count changes, for example 0 before loading and 5
            // after. Otherwise the existing rows are just rebound.
            if (mUnionTypeImageData != null && mAdapter.getItemCount() != mUnionTypeImageData.unionTypeBuckets.size()) {
                setItems(mAdapter, mUnionTypeImageData.unionTypeBuckets);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }

        void show() {
            ViewUtil.setVisibilityIfChanged(mRecyclerView, View.VISIBLE);
        }

        public void hide() {
            ViewUtil.setVisibilityIfChanged(mRecyclerView, View.GONE);
        }
    }

    /**
     * Full-size pages over the selected bucket, opened at pagerPendingIndex; a tap closes it.
     */
    class PagerView {
        private final RecyclerView mRecyclerView;
        private final UnionTypeAdapter mAdapter;

        private PagerView() {
            mRecyclerView = mViewDialog.getContentView().findViewById(R.id.pager_recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext(), RecyclerView.HORIZONTAL, false));
            // PagerSnapHelper makes each fling stop on one whole page.
            new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
            mAdapter = createAdapter(mActivity, mRecyclerView);
            ViewUtil.setVisibilityIfChanged(mRecyclerView, View.GONE);
        }

        boolean isShown() {
            return mRecyclerView.getVisibility() == View.VISIBLE;
        }

        /**
         * Precondition: loaded data and a non-empty selection, both checked by the preview click.
         */
        private void show() {
            UnionTypeImageData data = mUnionTypeImageData;
            // With no bucket selected, the call is logged and the pager stays hidden.
            ImageData.ImageBucket bucket = data.imageData.bucketSelected;
            if (bucket == null) {
                Timber.e("no bucket selected");
                return;
            }
            // indexOf gives -1 when the first selected image is not in this bucket, and Math.max
            // turns that into 0. Example: a first selected image at position 7 opens page 7.
            int index = bucket.imageInfos.indexOf(data.imageData.imageInfosSelected.get(0));
            data.pagerPendingIndex = Math.max(0, index);
            // Items are reloaded on every show, so the pager follows the current bucket.
            setItems(mAdapter, data.unionTypePagerMap.get(bucket));
            mRecyclerView.scrollToPosition(data.pagerPendingIndex);
            ViewUtil.setVisibilityIfChanged(mRecyclerView, View.VISIBLE);
        }

        public void hide() {
            ViewUtil.setVisibilityIfChanged(mRecyclerView, View.GONE);
        }
    }

    public interface OnImagePickListener {
        /**
         * true closes the picker.
         */
        boolean onImagePick(@NonNull List<ImageData.ImageInfo> imageInfoList);
    }

    /**
     * Called from the dialog's show and hide listeners. onDismiss comes after the loader has been
     * closed.
     */
    public interface OnDismissListener {
        void onShow();

        void onDismiss();
    }
}

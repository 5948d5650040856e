/*
 * Turns an ImageData into ready-made list items for a picker dialog and forwards item events back
 * to that dialog. For each bucket in order, the constructor wraps every image twice, once for a
 * grid list and once for a pager list, and wraps the bucket once. Every item carries the ImageData
 * and this object as extras so view holders can call back.
 */
package com.evnotec.xiaomaiquan.common.imagepicker2;

import androidx.annotation.NonNull;

import com.idonans.uniontype.UnionTypeItemObject;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.ImagePicker2BucketViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.ImagePicker2GridViewHolder;
import com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder.ImagePicker2PagerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnionTypeImageData {

    private final ImagePicker2Dialog mHostDialog;

    @NonNull
    public final ImageData imageData;

    /**
     * Keyed by ImageBucket, whose equality is its id, so lookups work with any bucket instance
     * that has the same id.
     */
    @NonNull
    public final Map<ImageData.ImageBucket, List<UnionTypeItemObject>> unionTypeGridMap;
    @NonNull
    public final Map<ImageData.ImageBucket, List<UnionTypeItemObject>> unionTypePagerMap;
    @NonNull
    public final List<UnionTypeItemObject> unionTypeBuckets;

    public int pagerPendingIndex;

    /**
     * Items are built only here, so later changes to the buckets are not reflected. Grid and pager
     * items wrap the same ImageInfo under different type numbers, so the two lists hold separate
     * item objects.
     */
    public UnionTypeImageData(ImagePicker2Dialog hostDialog, ImageData imageData) {
        mHostDialog = hostDialog;
        this.imageData = imageData;
        this.unionTypeGridMap = new HashMap<>();
        this.unionTypePagerMap = new HashMap<>();
        this.unionTypeBuckets = new ArrayList<>(this.imageData.buckets.size());
        for (ImageData.ImageBucket imageBucket : this.imageData.buckets) {
            List<UnionTypeItemObject> grids = new ArrayList<>(imageBucket.imageInfos.size());
            List<UnionTypeItemObject> pagers = new ArrayList<>(imageBucket.imageInfos.size());
            for (ImageData.ImageInfo imageInfo : imageBucket.imageInfos) {
                UnionTypeItemObject dataItem = UnionTypeItemObject.valueOf(
                        10,
                        new DataObject<>(imageInfo)
                                .putExtObjectObject1(this.imageData)
                                .putExtObjectObject2(this));
                grids.add(dataItem);

                UnionTypeItemObject pagerItem = UnionTypeItemObject.valueOf(
                        12,
                        new DataObject<>(imageInfo)
                                .putExtObjectObject1(this.imageData)
                                .putExtObjectObject2(this));
                pagers.add(pagerItem);
            }
            this.unionTypeGridMap.put(imageBucket, grids);
            this.unionTypePagerMap.put(imageBucket, pagers);

            // Bucket items follow imageData.buckets order, so with ImageData from ImageLoader the
            // all-images bucket comes first.
            UnionTypeItemObject dataItem = UnionTypeItemObject.valueOf(
                    11,
                    new DataObject<>(imageBucket)
                            .putExtObjectObject1(this.imageData)
                            .putExtObjectObject2(this));
            this.unionTypeBuckets.add(dataItem);
        }
    }

    /**
     * The choice is stored before notifyImageDataChanged so the refresh sees the new bucket; the
     * bucket view is hidden only if the dialog has one.
     */
    public void notifyOnBucketItemClick(ImagePicker2BucketViewHolder viewHolder, ImageData.ImageBucket imageBucket) {
        imageData.bucketSelected = imageBucket;
        mHostDialog.notifyImageDataChanged();
        if (mHostDialog.mBucketView != null) {
            mHostDialog.mBucketView.hide();
        }
    }

    public void notifyOnGridItemSelected(ImagePicker2GridViewHolder viewHolder, ImageData.ImageInfo imageInfo) {
        mHostDialog.notifyImageDataChanged();
        mHostDialog.notifyImageSelected(imageInfo);
    }

    public void notifyOnGridItemDeselected(ImagePicker2GridViewHolder viewHolder, ImageData.ImageInfo imageInfo) {
        // 仅需合并到 onImageDelete 的操作即可
        notifyOnImageDelete(imageInfo);
    }

    /**
     * Refreshes first, then tells the dialog which image was deselected.
     */
    public void notifyOnImageDelete(ImageData.ImageInfo imageInfo) {
        mHostDialog.notifyImageDataChanged();
        mHostDialog.notifyImageDeselected(imageInfo);
    }

    /**
     * The selection is not changed here; the pager view is closed only if present.
     */
    public void notifyOnPagerItemClick(ImagePicker2PagerViewHolder viewHolder, ImageData.ImageInfo imageInfo) {
        mHostDialog.notifyImageDataChanged();
        if (mHostDialog.mPagerView != null) {
            mHostDialog.mPagerView.hide();
        }
    }
}

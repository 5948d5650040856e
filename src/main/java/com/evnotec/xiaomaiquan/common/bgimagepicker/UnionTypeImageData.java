/*
 * Turns one ImageData into ready-made list items for three views: a grid list and a pager list for
 * each bucket, plus one item per bucket. Everything is built once in the constructor by walking
 * allSubBuckets. Each item wraps an ImageInfo or ImageBucket in a DataObject that also carries the
 * source ImageData and this object. Anyone holding an item can therefore reach the shared maps and
 * the mutable pagerPendingIndex.
 */
package com.evnotec.xiaomaiquan.common.bgimagepicker;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.common.imagepicker.ImageData;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
class UnionTypeImageData {
    @NonNull
    final ImageData imageData;
    /**
     * 所有图片，一个子文件夹对应一个 list
     */
    @NonNull
    final Map<ImageData.ImageBucket, List<UnionTypeDataObject>> unionTypeGridItemsMap;
    /**
     * Parallels unionTypeGridItemsMap: for each bucket, index i in both lists wraps the same
     * ImageInfo, because one loop fills both lists.
     */
    @NonNull
    final Map<ImageData.ImageBucket, List<UnionTypeDataObject>> unionTypePagerItemsMap;
    /**
     * 所有文件夹 list
     */
    @NonNull
    final List<UnionTypeDataObject> unionTypeBucketItems;

    /**
     * 当前子文件夹中图片查看页默认的 position
     */
    int pagerPendingIndex;

    /**
     * imageData and its allSubBuckets must be non-null, since both are dereferenced before any
     * check.
     */
    UnionTypeImageData(ImageData imageData) {
        this.imageData = imageData;

        unionTypeGridItemsMap = new HashMap<>();
        unionTypePagerItemsMap = new HashMap<>();
        unionTypeBucketItems = new ArrayList<>(this.imageData.allSubBuckets.size());

        for (ImageData.ImageBucket imageBucket : this.imageData.allSubBuckets) {
            List<UnionTypeDataObject> unionTypeGridList =
                    new ArrayList<>(imageBucket.imageInfos.size());
            List<UnionTypeDataObject> unionTypePagerList =
                    new ArrayList<>(imageBucket.imageInfos.size());
            for (ImageData.ImageInfo imageInfo : imageBucket.imageInfos) {
                // grid item type
                unionTypeGridList.add(new UnionTypeDataObject(
                        2,
                        new DataObject<>(imageInfo)
                                .putExtObjectObject1(UnionTypeImageData.this.imageData)
                                .putExtObjectObject2(UnionTypeImageData.this)
                ));
                // pager item type
                unionTypePagerList.add(new UnionTypeDataObject(
                        4,
                        new DataObject<>(imageInfo)
                                .putExtObjectObject1(UnionTypeImageData.this.imageData)
                                .putExtObjectObject2(UnionTypeImageData.this)
                ));
            }
            // Keyed by the bucket object: if two buckets compare equal, the later list replaces
            // the earlier one, while unionTypeBucketItems still gains an entry for each.
            unionTypeGridItemsMap.put(imageBucket, unionTypeGridList);
            unionTypePagerItemsMap.put(imageBucket, unionTypePagerList);

            // bucket item type
            unionTypeBucketItems.add(new UnionTypeDataObject(
                    3,
                    new DataObject<>(imageBucket)
                            .putExtObjectObject1(UnionTypeImageData.this.imageData)
                            .putExtObjectObject2(UnionTypeImageData.this)
            ));
        }
    }
}

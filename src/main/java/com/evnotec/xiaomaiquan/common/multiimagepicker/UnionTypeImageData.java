/*
 * Converts a loaded ImageData into two lists of grid items, one suggested and one local, ready to
 * pass to the dialog's adapters.
 */
package com.evnotec.xiaomaiquan.common.multiimagepicker;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

import java.util.ArrayList;
import java.util.List;

class UnionTypeImageData {

    @NonNull final ImageData imageData;
    @NonNull final List<UnionTypeDataObject> suggestUnionTypeGridItems;
    @NonNull final List<UnionTypeDataObject> localUnionTypeGridItems;

    /**
     * Both lists keep the source order. The first extra object on every item is the source
     * ImageData, which the dialog's click handlers read back to get the selector. The second extra
     * object is this wrapper.
     */
    UnionTypeImageData(ImageData imageData) {
        this.imageData = imageData;

        suggestUnionTypeGridItems = new ArrayList<>();
        for (ImageData.ImageInfo imageInfo : imageData.suggestImageInfos) {
            // Suggested and local items are built the same way and get the same type value.
            suggestUnionTypeGridItems.add(new UnionTypeDataObject(39, new DataObject<>(imageInfo).putExtObjectObject1(this.imageData).putExtObjectObject2(this)));
        }

        localUnionTypeGridItems = new ArrayList<>();
        for (ImageData.ImageInfo imageInfo : imageData.localImageInfos) {
            localUnionTypeGridItems.add(new UnionTypeDataObject(39, new DataObject<>(imageInfo).putExtObjectObject1(this.imageData).putExtObjectObject2(this)));
        }
    }
}

/*
 * Rules checked before an image is selected, before one is deselected and before the selection is
 * handed back. Each method returns true to allow the step.
 */
package com.evnotec.xiaomaiquan.common.imagepicker;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Selection rules of the image picker.
 */
public interface ImageSelector {

    boolean canSelect(@NonNull List<ImageData.ImageInfo> selected, @NonNull ImageData.ImageInfo imageInfo);

    /**
     * selectedIndex is the target's position in selected. ImagePickerDialog passes it through
     * unchanged.
     */
    boolean canDeselect(@NonNull List<ImageData.ImageInfo> selected, int selectedIndex, @NonNull ImageData.ImageInfo imageInfo);

    boolean canFinishSelect(@NonNull List<ImageData.ImageInfo> selected);

    /**
     * Allows every selection change; finishing needs at least one image.
     */
    class SimpleImageSelector implements ImageSelector {

        /**
         * All three defaults ignore their arguments, except that canFinishSelect looks at the
         * list's size.
         */
        @Override
        public boolean canSelect(@NonNull List<ImageData.ImageInfo> selected, @NonNull ImageData.ImageInfo imageInfo) {
            return true;
        }

        @Override
        public boolean canDeselect(@NonNull List<ImageData.ImageInfo> selected, int selectedIndex, @NonNull ImageData.ImageInfo imageInfo) {
            return true;
        }

        @Override
        public boolean canFinishSelect(@NonNull List<ImageData.ImageInfo> selected) {
            return !selected.isEmpty();
        }
    }
}

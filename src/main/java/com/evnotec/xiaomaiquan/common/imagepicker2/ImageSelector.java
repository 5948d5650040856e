package com.evnotec.xiaomaiquan.common.imagepicker2;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.utils.TipUtil;

import java.util.List;

/**
 * Rules of the image picker: which scanned images are listed, and whether an image may be
 * selected or deselected and the selection finished.
 */
public interface ImageSelector {

    /**
     * true lists the image (an invalid one may still be listed and refused by canSelect).
     */
    boolean accept(@NonNull ImageData.ImageInfo imageInfo);

    boolean canSelect(@NonNull List<ImageData.ImageInfo> selectedImages, @NonNull ImageData.ImageInfo targetImage);

    boolean canDeselect(@NonNull List<ImageData.ImageInfo> selectedImages, int selectedIndex, @NonNull ImageData.ImageInfo targetImage);

    boolean canFinishSelect(@NonNull List<ImageData.ImageInfo> selectedImages);

    /**
     * Default rules: every image is listed; an image can be selected unless it is not an image or
     * too large (each refusal shows a tip); deselecting is always allowed; finishing needs at
     * least one image.
     */
    class SimpleImageSelector implements ImageSelector {

        @Override
        public boolean accept(@NonNull ImageData.ImageInfo imageInfo) {
            return true;
        }

        @Override
        public boolean canSelect(@NonNull List<ImageData.ImageInfo> selectedImages, @NonNull ImageData.ImageInfo targetImage) {
            if (!targetImage.isImageMimeType()) {
                TipUtil.show("图片无效，无法选择");
                return false;
            }
            if (targetImage.isImageMemorySizeTooLarge()) {
                TipUtil.show("图片过大，无法选择");
                return false;
            }
            return true;
        }

        @Override
        public boolean canDeselect(@NonNull List<ImageData.ImageInfo> selectedImages, int selectedIndex, @NonNull ImageData.ImageInfo targetImage) {
            return true;
        }

        @Override
        public boolean canFinishSelect(@NonNull List<ImageData.ImageInfo> selectedImages) {
            return !selectedImages.isEmpty();
        }
    }
}

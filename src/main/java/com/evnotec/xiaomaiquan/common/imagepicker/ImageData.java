package com.evnotec.xiaomaiquan.common.imagepicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Images of the older picker API (ImagePickerDialog hands on to the imagepicker2 picker and
 * reports its picks as these ImageInfo): buckets, the selection in order and the selector.
 */
public class ImageData {

    @NonNull
    public final List<ImageBucket> allSubBuckets = new ArrayList<>();
    @NonNull
    public final List<ImageInfo> imageInfosSelected = new ArrayList<>();
    public ImageSelector imageSelector;

    public int indexOfSelected(ImageInfo imageInfo) {
        return imageInfosSelected.indexOf(imageInfo);
    }

    public static class ImageBucket {
        /**
         * true for the bucket of all images
         */
        public boolean allImageInfos;
        @Nullable
        public ImageInfo cover;
        public String name;
        @NonNull
        public final List<ImageInfo> imageInfos = new ArrayList<>();
    }

    public static class ImageInfo {
        public String path;
        public int width;
        public int height;
    }
}

/*
 * Builds the image set of the background picker. ImageLoader wraps the imagepicker2 loader and
 * starts it with start(). When the scan ends, onLoadFinish builds a new ImageData: the ugc_bg urls
 * go in first, then the images of the first scanned bucket. Every entry passes through add, which
 * keeps paths unique across both lists and applies the MultiImageSelector. The result reaches the
 * callback only if close() has not set the abort flag.
 */
package com.evnotec.xiaomaiquan.common.multiimagepicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.lang.WeakAbortSignal;
import com.evnotec.xiaomaiquan.base.baseData.BaseDataProvider;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImageSelector;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Images of the background picker: suggested images (the base data's ugc_bg urls) and the
 * device's images, both filtered by the MultiImageSelector, indexed by path.
 */
public class ImageData {

    @NonNull
    public final MultiImageSelector multiImageSelector;
    @NonNull
    public final List<ImageInfo> suggestImageInfos = new ArrayList<>();
    @NonNull
    public final List<ImageInfo> localImageInfos = new ArrayList<>();
    /**
     * Holds every entry of both lists, keyed by path. add checks it, so a path can appear at most
     * once across suggestImageInfos and localImageInfos.
     */
    @NonNull
    public final Map<String, ImageInfo> allImageInfosMap = new HashMap<>();

    private ImageData(@NonNull MultiImageSelector multiImageSelector) {
        this.multiImageSelector = multiImageSelector;
    }

    public interface ImageLoaderCallback {
        void onLoadFinish(@NonNull ImageData imageData);
    }

    /**
     * Scans the device's images through the imagepicker2 loader (on a background thread) and adds
     * the suggested images; the callback is held weakly and close() drops the result.
     */
    public static class ImageLoader extends WeakAbortSignal implements Closeable,
            com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageLoaderCallback {

        private final MultiImageSelector mMultiImageSelector;
        private final com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageLoader mLoader;

        /**
         * The inner loader reports back to this object. Filtering by mMultiImageSelector is not
         * done by the inner loader; it happens later, in add.
         */
        public ImageLoader(ImageLoaderCallback callback, MultiImageSelector multiImageSelector) {
            super(callback);
            mMultiImageSelector = multiImageSelector;
            mLoader = new com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageLoader(this, new ImageSelector.SimpleImageSelector());
        }

        public void start() {
            mLoader.start();
        }

        @Override
        public void onLoadFinish(@NonNull com.evnotec.xiaomaiquan.common.imagepicker2.ImageData scanned) {
            // Each finished scan builds a fresh instance. When ugc_bg is null, only the device
            // images are added.
            ImageData imageData = new ImageData(mMultiImageSelector);
            List<String> suggestUrls = BaseDataProvider.getInstance().getData().ugc_bg;
            if (suggestUrls != null) {
                for (String url : suggestUrls) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.path = url;
                    imageInfo.fromSuggest = true;
                    imageData.add(imageInfo, imageData.suggestImageInfos);
                }
            }
            // Suggestions were added first, so a scanned path that equals a suggested url is
            // dropped as a duplicate and stays marked fromSuggest. With no buckets,
            // localImageInfos stays empty.
            if (!scanned.buckets.isEmpty()) {
                // the first bucket holds all scanned images
                for (com.evnotec.xiaomaiquan.common.imagepicker2.ImageData.ImageInfo scannedInfo : scanned.buckets.get(0).imageInfos) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.path = scannedInfo.path;
                    imageInfo.width = scannedInfo.width;
                    imageInfo.height = scannedInfo.height;
                    imageInfo.mimeType = scannedInfo.mimeType;
                    imageData.add(imageInfo, imageData.localImageInfos);
                }
            }
            // getCallback yields null after close(), so a scan that finishes late is discarded.
            ImageLoaderCallback callback = getCallback();
            if (callback != null) {
                callback.onLoadFinish(imageData);
            }
        }

        @Nullable
        private ImageLoaderCallback getCallback() {
            ImageLoaderCallback callback = (ImageLoaderCallback) getObject();
            return isAbort() ? null : callback;
        }

        @Override
        public void close() {
            // The abort flag is set before the inner loader is closed, so a result still arriving
            // in between is dropped by getCallback.
            setAbort();
            mLoader.close();
        }
    }

    /**
     * Checks run in this order: an entry with a null path is skipped, an already indexed path
     * keeps its first entry, and an entry the selector rejects is left out. An entry is added to
     * the list and the map together, or to neither.
     */
    private void add(ImageInfo imageInfo, List<ImageInfo> list) {
        if (imageInfo.path == null || allImageInfosMap.containsKey(imageInfo.path) || !multiImageSelector.accept(imageInfo)) {
            return;
        }
        list.add(imageInfo);
        allImageInfosMap.put(imageInfo.path, imageInfo);
    }

    public static class ImageInfo {
        public String path;
        public int width;
        public int height;
        public String mimeType;
        /**
         * from the suggested (content library) images, not from the device
         */
        public boolean fromSuggest;

        /**
         * Suggested entries never get a mimeType, so this is false for them. It is also false for
         * any null mimeType.
         */
        public boolean isImageMimeType() {
            return mimeType != null && mimeType.startsWith("image/");
        }

        /**
         * More than 64 MiB once decoded at 4 bytes a pixel.
         */
        public boolean isImageMemorySizeTooLarge() {
            // The long cast keeps the product from overflowing int; 30000 by 30000 by 4 is 3.6
            // billion. For 4000 by 4000 the size is 64,000,000 bytes, under 67,108,864, so the
            // result is false. For 4096 by 4097 it is 67,125,248 bytes, so the result is true.
            return (long) width * height * 4 > 64L * 1024 * 1024;
        }
    }
}

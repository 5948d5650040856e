/*
 * Loads the device's external images from MediaStore on a background thread and groups them into
 * albums for a picker. ImageLoader queries the provider and walks the cursor from the last row to
 * the first. Each row becomes an ImageInfo plus a candidate ImageBucket, is filtered by the
 * ImageSelector, and is fed to Builder. Builder merges rows by path and buckets by id, and keeps a
 * synthetic all-images bucket first. The resulting ImageData also holds the ordered selection and
 * the selected bucket, which callers change directly.
 */
package com.evnotec.xiaomaiquan.common.imagepicker2;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.common.base.Preconditions;
import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.AbortUtil;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.IOUtil;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * Result of one load: buckets and the path map are the references passed in, while the two
 * selection fields start empty and are changed by callers.
 */
public class ImageData {

    @NonNull
    public final ImageSelector imageSelector;
    /**
     * From Builder, index 0 is the all-images bucket, followed by the other buckets in the order
     * they were first seen.
     */
    @NonNull
    public final List<ImageBucket> buckets;

    @NonNull
    public final Map<String, ImageInfo> imageInfosMap;

    /**
     * 当前选中的图片（有序）
     */
    @NonNull
    public final List<ImageInfo> imageInfosSelected = new ArrayList<>();

    /**
     * 当前选中的 Bucket
     */
    @Nullable
    public ImageBucket bucketSelected;

    public ImageData(@NonNull List<ImageBucket> buckets, @NonNull Map<String, ImageInfo> imageInfosMap, @NonNull ImageSelector imageSelector) {
        this.buckets = buckets;
        this.imageInfosMap = imageInfosMap;
        this.imageSelector = imageSelector;
    }

    /**
     * Matching uses ImageInfo.equals, so any instance with the same path is found; returns -1 when
     * the image is not selected.
     */
    public int indexOfSelected(ImageData.ImageInfo imageInfo) {
        return imageInfosSelected.indexOf(imageInfo);
    }

    /**
     * Counts selected images whose bucket list contains a bucket with the same id, skipping null
     * entries. Builder never links a bucket twice to one image, so each image adds at most one.
     * Passing the all-images bucket counts every selected image that Builder produced.
     */
    public int getSelectedCountInBucket(ImageBucket imageBucket) {
        int count = 0;
        for (ImageInfo imageInfo : this.imageInfosSelected) {
            if (imageInfo != null) {
                for (ImageBucket bucket : imageInfo.imageBuckets) {
                    if (Objects.equals(imageBucket, bucket)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    public interface ImageLoaderCallback {
        void onLoadFinish(@NonNull ImageData imageData);
    }

    /**
     * Runs one query when posted by start. close sets the abort flag, which run checks before
     * querying, at each row and before delivering. The callback goes to the WeakAbortSignal base
     * and is read back through getObject.
     */
    public static class ImageLoader extends WeakAbortSignal implements Runnable, Closeable {
        private final ImageSelector mImageSelector;

        public ImageLoader(ImageLoaderCallback callback, ImageSelector imageSelector) {
            super(callback);
            if (imageSelector == null) {
                imageSelector = new ImageSelector.SimpleImageSelector();
            }
            mImageSelector = imageSelector;
        }

        public void start() {
            Threads.postBackground(this);
        }

        /**
         * Returns null once aborted, so nothing is delivered after close.
         */
        @Nullable
        private ImageLoaderCallback getCallback() {
            ImageLoaderCallback callback = (ImageLoaderCallback) getObject();
            return isAbort() ? null : callback;
        }

        @Override
        public void run() {
            // Created before the try so the catch branch can still deliver the rows added before a
            // failure.
            Builder builder = new Builder(mImageSelector);

            Cursor cursor = null;
            try {
                AbortUtil.throwIfAbort(this);

                // 当前只查询 image
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                cursor = ContextUtil.getContext().getContentResolver().query(
                        uri, allColumns(), null, null, null);
                // A null cursor throws here and ends in the catch branch, which delivers an
                // ImageData holding only the empty all-images bucket.
                Preconditions.checkNotNull(cursor);

                // isBeforeFirst reports true for an empty cursor, so the loop is skipped;
                // otherwise rows run from last to first.
                cursor.moveToLast();
                while (!cursor.isBeforeFirst()) {
                    AbortUtil.throwIfAbort(this);

                    Pair<ImageInfo, ImageBucket> ret = cursorToImageInfo(cursor);
                    if (ret != null) {
                        ImageInfo imageInfo = ret.first;
                        ImageBucket newImageBucket = ret.second;
                        // Rows rejected by cursorToImageInfo, which returns null, or by the
                        // selector never reach the builder.
                        if (imageInfo != null && mImageSelector.accept(imageInfo)) {
                            builder.add(imageInfo, newImageBucket);
                        }
                    }

                    cursor.moveToPrevious();
                }

                AbortUtil.throwIfAbort(this);

                ImageLoaderCallback callback = getCallback();
                if (callback != null) {
                    callback.onLoadFinish(builder.build());
                }
            } catch (Throwable e) {
                Timber.e(e);
                ImageLoaderCallback callback = getCallback();
                if (callback != null) {
                    callback.onLoadFinish(builder.build());
                }
            } finally {
                IOUtil.closeQuietly(cursor);
            }
        }

        /**
         * cursorToImageInfo reads values by position 0 to 8, so inserting or reordering a column
         * shifts every read after it.
         */
        @NonNull
        private String[] allColumns() {
            // 这些 字段 的顺序 cursorToImageInfo 里的顺序保持一致
            ArrayList<String> columns = new ArrayList<>();
            columns.add(MediaStore.Images.Media.DATA); // _data
            columns.add(MediaStore.Images.Media.SIZE); // _size
            columns.add(MediaStore.Images.Media.WIDTH);
            columns.add(MediaStore.Images.Media.HEIGHT);
            columns.add(MediaStore.Images.Media.MIME_TYPE);
            columns.add(MediaStore.Images.Media.TITLE);
            columns.add(MediaStore.Images.Media.DATE_ADDED);
            columns.add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            columns.add(MediaStore.Images.Media.BUCKET_ID);
            return columns.toArray(new String[0]);
        }

        @Nullable
        private Pair<ImageInfo, ImageBucket> cursorToImageInfo(Cursor cursor) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.path = cursor.getString(0); // MediaStore.Images.Media.DATA
            imageInfo.size = cursor.getLong(1); // MediaStore.Images.Media.SIZE
            imageInfo.width = cursor.getInt(2); // MediaStore.Images.Media.WIDTH;
            imageInfo.height = cursor.getInt(3); // MediaStore.Images.Media.HEIGHT;
            imageInfo.mimeType = cursor.getString(4); // MediaStore.Images.Media.MIME_TYPE
            if (imageInfo.mimeType != null) {
                // 避免出现空白字符的错误数据
                imageInfo.mimeType = imageInfo.mimeType.trim().toLowerCase();
            }
            imageInfo.title = cursor.getString(5); // MediaStore.Images.Media.TITLE
            imageInfo.addTime = cursor.getLong(6); // MediaStore.Images.Media.DATE_ADDED

            String bucketName = cursor.getString(7); // MediaStore.Images.Media.BUCKET_DISPLAY_NAME
            String bucketId = cursor.getString(8); // MediaStore.Images.Media.BUCKET_ID

            ImageBucket newImageBucket = new ImageBucket();
            newImageBucket.id = bucketId;
            newImageBucket.name = bucketName;

            if (TextUtils.isEmpty(imageInfo.path)) {
                Timber.v("invalid path:%s", imageInfo.path);
                return null;
            }
            if (TextUtils.isEmpty(imageInfo.mimeType)) {
                Timber.v("invalid mimeType:%s", imageInfo.mimeType);
                return null;
            }
            return Pair.create(imageInfo, newImageBucket);
        }

        @Override
        public void close() {
            setAbort();
        }
    }

    /**
     * Accumulates the rows of one load, deduplicating images by path and buckets by id. The
     * all-images bucket is created first and stays at index 0 of mBuckets.
     */
    private static class Builder {
        private final List<ImageBucket> mBuckets;
        private final Map<String, ImageInfo> mImageInfosMapWithPath;
        private final Map<String, ImageBucket> mImageBucketsMapWithId;
        private final ImageBucket mAllBucket;
        private final ImageSelector mImageSelector;

        private Builder(ImageSelector imageSelector) {
            mAllBucket = ImageBucket.createEmptyAllBucket();
            mBuckets = new ArrayList<>();
            mImageInfosMapWithPath = new HashMap<>();
            mImageBucketsMapWithId = new HashMap<>();

            mBuckets.add(mAllBucket);
            mImageBucketsMapWithId.put(mAllBucket.id, mAllBucket);

            mImageSelector = imageSelector;
        }

        /**
         * The first row for a path registers that instance and adds it to the all-images bucket; a
         * later row with the same path only links the stored instance to its bucket. Example: rows
         * (p, A) then (p, B) yield one ImageInfo whose imageBuckets is [A, all, B], listed once in
         * each of A, B and all.
         */
        public void add(@NotNull ImageInfo imageInfo, @Nullable ImageBucket newImageBucket) {
            if (newImageBucket != null && newImageBucket.isAllBucket()) {
                // 与 ALL Bucket 相同 id 的相册直接归并到默认的 ALL Bucket 中
                Timber.v("newImageBucket is all bucket, transfer to null");
                newImageBucket = null;
            }

            ImageInfo converge = mImageInfosMapWithPath.get(imageInfo.path);
            if (converge == null) {
                mImageInfosMapWithPath.put(imageInfo.path, imageInfo);
            }

            // A registered bucket with the same id is reused, so all images of one album share a
            // single ImageBucket instance.
            ImageBucket converge2 = (newImageBucket == null ? null : mImageBucketsMapWithId.get(newImageBucket.id));
            if (converge != null) {
                if (converge2 != null) {
                    if (!converge.imageBuckets.contains(converge2)) {
                        converge.imageBuckets.add(converge2);
                    }
                    if (!converge2.imageInfos.contains(converge)) {
                        converge2.imageInfos.add(converge);
                    }
                    // Each bucket's cover is the first image linked to it, which with the reversed
                    // walk is that album's last row in the query result.
                    if (converge2.cover == null) {
                        converge2.cover = converge;
                    }
                } else if (newImageBucket != null) {
                    // Unknown id: this row's bucket becomes the shared instance and is appended
                    // after the existing buckets.
                    mImageBucketsMapWithId.put(newImageBucket.id, newImageBucket);
                    mBuckets.add(newImageBucket);

                    if (!converge.imageBuckets.contains(newImageBucket)) {
                        converge.imageBuckets.add(newImageBucket);
                    }
                    if (!newImageBucket.imageInfos.contains(converge)) {
                        newImageBucket.imageInfos.add(converge);
                    }
                    if (newImageBucket.cover == null) {
                        newImageBucket.cover = converge;
                    }
                }
            } else {
                if (converge2 != null) {
                    if (!imageInfo.imageBuckets.contains(converge2)) {
                        imageInfo.imageBuckets.add(converge2);
                    }
                    if (!converge2.imageInfos.contains(imageInfo)) {
                        converge2.imageInfos.add(imageInfo);
                    }
                    if (converge2.cover == null) {
                        converge2.cover = imageInfo;
                    }
                } else if (newImageBucket != null) {
                    mImageBucketsMapWithId.put(newImageBucket.id, newImageBucket);
                    mBuckets.add(newImageBucket);

                    if (!imageInfo.imageBuckets.contains(newImageBucket)) {
                        imageInfo.imageBuckets.add(newImageBucket);
                    }
                    if (!newImageBucket.imageInfos.contains(imageInfo)) {
                        newImageBucket.imageInfos.add(imageInfo);
                    }
                    if (newImageBucket.cover == null) {
                        newImageBucket.cover = imageInfo;
                    }
                }
                if (!imageInfo.imageBuckets.contains(mAllBucket)) {
                    imageInfo.imageBuckets.add(mAllBucket);
                }

                // Reached only for a new path, so each path is listed once here without a contains
                // check.
                mAllBucket.imageInfos.add(imageInfo);
                if (mAllBucket.cover == null) {
                    mAllBucket.cover = imageInfo;
                }
            }
        }

        public ImageData build() {
            return new ImageData(mBuckets, mImageInfosMapWithPath, mImageSelector);
        }
    }

    /**
     * Equality and hash use only id, so buckets from different rows with the same id match in maps
     * and contains checks.
     */
    public static class ImageBucket {
        public String id;
        public String name;
        /**
         * bucket 的首图
         */
        @Nullable
        public ImageInfo cover;

        @NonNull
        public final List<ImageInfo> imageInfos = new ArrayList<>();

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ImageBucket that = (ImageBucket) o;
            return Objects.equals(id, that.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id);
        }

        /**
         * Reserved for the synthetic all-images bucket; Builder.add folds a MediaStore bucket with
         * this id into it.
         */
        public static final String ALL_BUCKET_ID = "__local_all_20191102";

        public boolean isAllBucket() {
            return ALL_BUCKET_ID.equals(id);
        }

        public static ImageBucket createEmptyAllBucket() {
            ImageBucket allBucket = new ImageBucket();
            allBucket.id = ALL_BUCKET_ID;
            return allBucket;
        }
    }

    /**
     * Equality and hash use only path, which is also the key of ImageData.imageInfosMap.
     */
    public static class ImageInfo {
        public String path;

        public long size;

        public int width;

        public int height;

        public String mimeType;
        public String title;

        @NonNull
        public final List<ImageBucket> imageBuckets = new ArrayList<>();

        public long addTime;

        public boolean isImageMimeType() {
            return this.mimeType != null && this.mimeType.startsWith("image/");
        }

        /**
         * Estimated decoded size at 4 bytes per pixel; casting to long before multiplying keeps
         * large dimensions from overflowing int.
         */
        public long getImageMemorySize() {
            return (long) this.width * this.height * 4;
        }

        /**
         * The limit is 67,108,864 bytes: 4000 x 3000 gives 48,000,000 and passes, while 5000 x
         * 4000 gives 80,000,000 and is too large.
         */
        public boolean isImageMemorySizeTooLarge() {
            return getImageMemorySize() > 64 * 1024 * 1024;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ImageInfo imageInfo = (ImageInfo) o;
            return Objects.equals(path, imageInfo.path);
        }

        @Override
        public int hashCode() {
            return Objects.hash(path);
        }
    }
}

/*
 * Scans the external MediaStore files table on a background task, keeping rows of two media types.
 * It groups them into one bucket holding everything plus one bucket per parent directory, and
 * MediaData holds these beside the user's current selection. MediaLoader.run queries newest first
 * and turns each row into a MediaInfo. The MediaSelector may reject that row; otherwise it is
 * filed into the buckets and a path-keyed map, and a new MediaData goes to the callback. That same
 * selector travels inside MediaData, and the mutable bucketSelected and mediaInfosSelected fields
 * hold the picking state. Closing the loader aborts it, and no callback follows an abort.
 */
package com.evnotec.xiaomaiquan.common.mediapicker;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.google.common.base.Preconditions;
import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.AbortUtil;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.IOUtil;
import com.evnotec.xiaomaiquan.Constants;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class MediaData {

    @NonNull
    public final MediaBucket allImageInfosBucket;
    @NonNull
    public final List<MediaBucket> allSubBuckets;
    @NonNull
    public final Map<String, MediaInfo> allImageInfosMap;

    @NonNull
    public final MediaSelector mediaSelector;

    public MediaData(@NonNull MediaBucket allImageInfosBucket,
                     @NonNull List<MediaBucket> allSubBuckets,
                     @NonNull Map<String, MediaInfo> allImageInfosMap,
                     @NonNull MediaSelector mediaSelector) {
        this.allImageInfosBucket = allImageInfosBucket;
        this.allSubBuckets = allSubBuckets;
        this.allImageInfosMap = allImageInfosMap;
        this.mediaSelector = mediaSelector;
    }

    public MediaBucket bucketSelected;

    /**
     * This is an ordered list of picked items. Lookups use MediaInfo.equals, so two objects with
     * the same path count as the same item.
     */
    @NonNull
    public final List<MediaInfo> mediaInfosSelected = new ArrayList<>();

    /**
     * Returns the zero-based position, or -1 when the item is not selected. A new MediaInfo with a
     * selected item's path still finds that item.
     */
    public int indexOfSelected(MediaInfo mediaInfo) {
        return mediaInfosSelected.indexOf(mediaInfo);
    }

    public boolean hasAnySelected() {
        return !mediaInfosSelected.isEmpty();
    }

    /**
     * Returns true as soon as one selected item has an image/ MIME type, and false for an empty
     * selection. hasVideoSelected below does the same for video/.
     */
    public boolean hasImageSelected() {
        for (MediaInfo mediaInfo : mediaInfosSelected) {
            if (mediaInfo.isImageMimeType()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasVideoSelected() {
        for (MediaInfo mediaInfo : mediaInfosSelected) {
            if (mediaInfo.isVideoMimeType()) {
                return true;
            }
        }
        return false;
    }

    public interface MediaLoaderCallback {
        void onLoadFinish(@NonNull MediaData mediaData);
    }

    /**
     * The callback is held by the WeakAbortSignal base and read back through getObject. close
     * marks the loader aborted, so the per-row checks in run stop the scan.
     */
    public static class MediaLoader extends WeakAbortSignal implements Runnable, Closeable {

        private final MediaSelector mMediaSelector;

        /**
         * A null selector is replaced by SimpleMediaSelector, so mMediaSelector is never null.
         */
        public MediaLoader(MediaLoaderCallback mediaLoaderCallback, MediaSelector mediaSelector) {
            super(mediaLoaderCallback);

            if (mediaSelector == null) {
                mediaSelector = new MediaSelector.SimpleMediaSelector();
            }
            mMediaSelector = mediaSelector;
        }

        /**
         * Hands run to Threads' background queue, and the callback fires from whichever thread
         * runs it.
         */
        public void start() {
            Threads.postBackground(this);
        }

        @Nullable
        private MediaLoaderCallback getCallback() {
            MediaLoaderCallback callback = (MediaLoaderCallback) getObject();
            if (isAbort()) {
                // after abort, ignore callback.
                callback = null;
            }
            return callback;
        }

        @Override
        public void run() {
            // The all-media bucket is always first in allSubBuckets and its path is null. A
            // directory bucket has allMediaInfos false, so queryOldImageBucket never matches the
            // all-media bucket.
            MediaBucket allImageInfosBucket = new MediaBucket();
            allImageInfosBucket.allMediaInfos = true;
            List<MediaBucket> allSubBuckets = new ArrayList<>();
            allSubBuckets.add(allImageInfosBucket);
            Map<String, MediaInfo> allImageInfosMap = new HashMap<>();

            Cursor cursor = null;
            try {
                // Abort is checked before the query, again on every row, and once more before the
                // callback.
                AbortUtil.throwIfAbort(this);

                ContentResolver cr = ContextUtil.getContext().getContentResolver();
                // Only the nine columns from allColumns are read, and rows arrive newest first by
                // date_added. So each bucket's cover, its first added item, is its newest accepted
                // entry.
                cursor = cr.query(MediaStore.Files.getContentUri("external"), allColumns(),
                        "media_type in (?,?)",
                        new String[]{String.valueOf(1), String.valueOf(3)},
                        "date_added desc");
                // A null cursor throws here and lands in the catch, which still delivers the empty
                // buckets.
                Preconditions.checkNotNull(cursor);
                while (cursor.moveToNext()) {
                    AbortUtil.throwIfAbort(this);

                    MediaInfo mediaInfo = cursorToMediaInfo(cursor);
                    // A row with no usable path or MIME type, or one the selector rejects, appears
                    // in no bucket and not in the map.
                    if (mediaInfo == null || !mMediaSelector.accept(mediaInfo)) {
                        continue;
                    }

                    if (allImageInfosBucket.cover == null) {
                        allImageInfosBucket.cover = mediaInfo;
                    }
                    allImageInfosBucket.mediaInfos.add(mediaInfo);
                    // The map is keyed by path. A second row with the same path replaces the map
                    // entry, while both rows stay in the lists.
                    allImageInfosMap.put(mediaInfo.path, mediaInfo);

                    // A one-item bucket is built for every row. It is kept only when no bucket
                    // with the same directory path exists; otherwise the item joins the existing
                    // bucket and the new one is dropped.
                    MediaBucket bucket = createImageBucket(mediaInfo);
                    MediaBucket oldBucket = queryOldImageBucket(allSubBuckets, bucket);
                    if (oldBucket != null) {
                        oldBucket.mediaInfos.add(mediaInfo);
                        bucket = oldBucket;
                    } else {
                        allSubBuckets.add(bucket);
                    }
                    // The back-link points to the directory bucket, never to the all-media bucket.
                    mediaInfo.mMediaBucket = bucket;

                }

                AbortUtil.throwIfAbort(this);
                MediaLoaderCallback callback = getCallback();
                if (callback != null) {
                    callback.onLoadFinish(new MediaData(allImageInfosBucket, allSubBuckets, allImageInfosMap, mMediaSelector));
                }
            } catch (Throwable e) {
                Timber.e(e);

                // A failure other than an abort, such as a null cursor, still hands the callback
                // the rows gathered so far. After an abort, getCallback returns null and nothing
                // is delivered.
                MediaLoaderCallback callback = getCallback();
                if (callback != null) {
                    callback.onLoadFinish(new MediaData(allImageInfosBucket, allSubBuckets, allImageInfosMap, mMediaSelector));
                }
            } finally {
                // The cursor is closed on every path, including when it is still null.
                IOUtil.closeQuietly(cursor);
            }
        }

        @Nullable
        private MediaBucket queryOldImageBucket(List<MediaBucket> allSubBuckets, MediaBucket imageBucket) {
            for (MediaBucket oldBucket : allSubBuckets) {
                if (ObjectsCompat.equals(oldBucket, imageBucket)) {
                    return oldBucket;
                }
            }
            return null;
        }

        @NonNull
        private MediaBucket createImageBucket(MediaInfo mediaInfo) {
            MediaBucket mediaBucket = new MediaBucket();
            mediaBucket.cover = mediaInfo;
            mediaBucket.mediaInfos.add(mediaInfo);

            File realFile = new File(mediaInfo.path);
            File parentFile = realFile.getParentFile();
            mediaBucket.path = parentFile.getAbsolutePath();
            mediaBucket.name = parentFile.getName();
            return mediaBucket;
        }

        @NonNull
        private String[] allColumns() {
            return new String[]{
                    "_data",
                    "_size",
                    "width",
                    "height",
                    "mime_type",
                    "title",
                    "date_added",
                    "_id",
                    "duration",
            };
        }

        @Nullable
        private MediaInfo cursorToMediaInfo(Cursor cursor) {
            // Columns are read by position, so this depends on the order in allColumns.
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.path = cursor.getString(0);
            mediaInfo.size = cursor.getLong(1);
            mediaInfo.width = cursor.getInt(2);
            mediaInfo.height = cursor.getInt(3);
            mediaInfo.mimeType = cursor.getString(4);
            // Normalising the MIME type turns " Image/JPEG " into "image/jpeg", so the prefix
            // checks in isImageMimeType and isVideoMimeType still match.
            if (mediaInfo.mimeType != null) {
                mediaInfo.mimeType = mediaInfo.mimeType.trim().toLowerCase();
            }
            mediaInfo.title = cursor.getString(5);
            mediaInfo.addTime = cursor.getLong(6);
            mediaInfo.id = cursor.getInt(7);
            mediaInfo.duration = cursor.getLong(8);

            // A row with an empty path or empty MIME type yields null. A row with both present is
            // kept whatever its size, dimensions or duration.
            if (!TextUtils.isEmpty(mediaInfo.path)) {
                if (TextUtils.isEmpty(mediaInfo.mimeType)) {
                    Timber.v("invalid mimeType:%s", mediaInfo.mimeType);
                    return null;
                }
            } else {
                Timber.v("invalid path:%s", mediaInfo.path);
                return null;
            }
            return mediaInfo;
        }

        @Override
        public void close() {
            setAbort();
        }
    }

    /**
     * Identity is the path alone, through equals and hashCode. List lookups and allImageInfosMap
     * rely on this.
     */
    public static class MediaInfo {
        @NonNull
        public String path;
        public long size;
        public int width;
        public int height;
        public String mimeType;
        public String title;
        public long addTime;
        public int id;
        public long duration;// 视频时长

        @NonNull
        public MediaBucket mMediaBucket;

        public boolean isImageMimeType() {
            // Both kind checks are false for a null MIME type.
            return mimeType != null && mimeType.startsWith("image/");
        }

        public boolean isVideoMimeType() {
            return mimeType != null && mimeType.startsWith("video/");
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MediaInfo mediaInfo = (MediaInfo) o;
            return Objects.equals(path, mediaInfo.path);
        }

        @Override
        public int hashCode() {
            return Objects.hash(path);
        }

        public long getImageMemorySize() {
            // Casting to long before multiplying avoids int overflow. For example, 4000 × 3000 × 4
            // gives 48,000,000.
            return (long) width * height * 4;
        }

        public boolean isImageMemorySizeTooLarge() {
            // The test is strictly greater, so 4096 × 4096 × 4 = 67,108,864 still passes. A zero
            // width or height gives 0 and never trips it.
            return getImageMemorySize() > 67108864L;
        }

        public long getVideoFileSize() {
            // This is the value read from the _size column.
            return size;
        }

        public boolean isVideoFileSizeTooLarge() {
            // The test is strictly greater, so exactly 209,715,200 passes and one more fails.
            return getVideoFileSize() > 209715200L;
        }

        public boolean isVideoTimeTooLong() {
            // Both duration checks use strict comparisons, so a duration equal to either Constants
            // bound is accepted.
            return duration > Constants.SELECTOR_MAX_VIDEO_DURATION;
        }

        public boolean isVideoTimeTooShort() {
            return duration < Constants.SELECTOR_MIN_VIDEO_DURATION;
        }

        @Override
        public String toString() {
            return "MediaInfo{" +
                    "path='" + path + '\'' +
                    ", size=" + size +
                    ", width=" + width +
                    ", height=" + height +
                    ", mimeType='" + mimeType + '\'' +
                    ", title='" + title + '\'' +
                    ", addTime=" + addTime +
                    ", id=" + id +
                    ", duration=" + duration +
                    '}';
        }
    }

    /**
     * 归属于同一目录的多个 mediaInfo 为一个 bucket
     */
    public static class MediaBucket {

        public boolean allMediaInfos;// 所有的 mediaInfos 为一个 bucket

        @Nullable
        public MediaInfo cover;

        public String path;// 如果是所有的 mediaInfos，则为 null
        public String name;// 如果是所有的 mediaInfos，则为 null

        @NonNull
        public final List<MediaInfo> mediaInfos = new ArrayList<>();

        /**
         * Only the flag and the path decide equality; cover and contents are ignored. Two buckets
         * for the same directory are equal even if they hold different items.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MediaBucket that = (MediaBucket) o;
            return allMediaInfos == that.allMediaInfos && ObjectsCompat.equals(this.path, that.path);
        }

        @Override
        public int hashCode() {
            // The hash uses the same two fields as equals, which keeps them consistent.
            return ObjectsCompat.hash(allMediaInfos, this.path);
        }
    }

}

/*
 * Uploads local files to object storage and reports the result for each caller-supplied id through
 * listeners. enqueueFileUpload wraps an UploadTask in SafetyRunnable and hands it to a TaskQueue,
 * while blockingFileUpload runs the same task on the calling thread. Each task fetches a fresh
 * upload sign, builds an OSS client from its temporary credentials, asks the PathSelector for a
 * key prefix, uploads, and reports either the CDN URL or the failure. Tasks read the two volatile
 * listener fields at callback time, so changing a listener also affects tasks already running.
 */
package com.evnotec.xiaomaiquan.common;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.common.base.Preconditions;
import com.idonans.lang.Progress;
import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.thread.TaskQueue;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.FileUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UploadFileSign;
import com.evnotec.xiaomaiquan.utils.UploadUtil;

import javax.annotation.concurrent.ThreadSafe;

import timber.log.Timber;

@ThreadSafe
public class FileUploadHelper {

    private static final boolean DEBUG = Debug.isDebug();

    private final TaskQueue mTaskQueue = new TaskQueue(2);

    /**
     * Volatile so a listener set on one thread is seen by upload threads; each task copies it into
     * a local before the null check, so clearing it concurrently cannot slip in between the check
     * and the call.
     */
    @Nullable
    private volatile OnFileUploadListener mOnFileUploadListener;
    @Nullable
    private volatile OnFileUploadProgressListener mOnFileUploadProgressListener;
    /**
     * Asked once per upload, after the sign arrives, for the object key prefix; a null prefix
     * fails that upload.
     */
    @NonNull
    private final PathSelector mPathSelector;

    public FileUploadHelper(@NonNull PathSelector pathSelector) {
        mPathSelector = pathSelector;
    }

    public void setOnFileUploadListener(@Nullable OnFileUploadListener onFileUploadListener) {
        mOnFileUploadListener = onFileUploadListener;
    }

    public void setOnFileUploadProgressListener(@Nullable OnFileUploadProgressListener onFileUploadProgressListener) {
        mOnFileUploadProgressListener = onFileUploadProgressListener;
    }

    /**
     * Returns at once, and the outcome arrives only through the listeners; anything thrown out of
     * the task is logged by SafetyRunnable instead of reaching the queue's thread.
     */
    public void enqueueFileUpload(String id, String localFilePath) {
        SafetyRunnable task = new SafetyRunnable(new UploadTask(id, localFilePath, this));
        mTaskQueue.enqueue(task);
    }

    /**
     * Blocks the caller through both the sign request and the put, and the listeners are called
     * before this returns.
     */
    public void blockingFileUpload(String id, String localFilePath) {
        new UploadTask(id, localFilePath, this).run();
    }

    /**
     * Holds the helper through WeakAbortSignal, so at each callback the task can check whether it
     * was aborted; once it is aborted, every notify method drops its callback.
     */
    public static class UploadTask extends WeakAbortSignal implements Runnable {

        private final String mId;
        private final String mLocalFilePath;

        /**
         * The path is trimmed here, so listeners receive the trimmed string rather than the
         * caller's; a null path stays null and fails in run.
         */
        public UploadTask(String id, String localFilePath, @Nullable FileUploadHelper helper) {
            super(helper);
            if (localFilePath != null) {
                localFilePath = localFilePath.trim();
            }
            mId = id;
            mLocalFilePath = localFilePath;
        }

        @Nullable
        private FileUploadHelper getFileUploadHelper() {
            if (isAbort()) {
                return null;
            }
            return (FileUploadHelper) getObject();
        }

        private void notifyUploadFail(Throwable t) {
            if (DEBUG) {
                Timber.v(t, "notifyUploadFail, mId:%s, mLocalFilePath:%s", mId, mLocalFilePath);
            }
            FileUploadHelper helper = getFileUploadHelper();
            if (helper != null) {
                OnFileUploadListener onFileUploadListener = helper.mOnFileUploadListener;
                if (onFileUploadListener != null) {
                    onFileUploadListener.onUploadFail(mId, mLocalFilePath, t);
                }
            }
        }

        private void notifyUploadSuccess(String serverUrl) {
            if (DEBUG) {
                Timber.v("notifyUploadSuccess, mId:%s, mLocalFilePath:%s, serverUrl:%s", mId, mLocalFilePath, serverUrl);
            }
            FileUploadHelper helper = getFileUploadHelper();
            if (helper != null) {
                OnFileUploadListener onFileUploadListener = helper.mOnFileUploadListener;
                if (onFileUploadListener != null) {
                    onFileUploadListener.onUploadSuccess(mId, mLocalFilePath, serverUrl);
                }
            }
        }

        private void notifyUploadProgress(long currentOffset, long totalSize) {
            if (DEBUG) {
                Timber.v("notifyUploadProgress [%s/%s], mId:%s, mLocalFilePath:%s", currentOffset, totalSize, mId, mLocalFilePath);
            }
            // An offset past the total is logged as an error and clamped, so 120 of 100 reaches
            // the listener as 100 of 100.
            if (currentOffset > totalSize) {
                Timber.e(new IllegalArgumentException("notifyUploadProgress invalid args currentSize:" + currentOffset + ", totalSize:" + totalSize));
                currentOffset = totalSize;
            }
            Progress progress = new Progress(totalSize, currentOffset);
            FileUploadHelper helper = getFileUploadHelper();
            if (helper != null) {
                OnFileUploadProgressListener onFileUploadProgressListener = helper.mOnFileUploadProgressListener;
                if (onFileUploadProgressListener != null) {
                    onFileUploadProgressListener.onUploadProgress(mId, mLocalFilePath, progress);
                }
            }
        }

        @Override
        public void run() {
            if (DEBUG) {
                Timber.v("UploadTask::run, mId:%s, mLocalFilePath:%s", mId, mLocalFilePath);
            }
            try {
                // TextUtils.isEmpty also covers a null path; every exception thrown in this block
                // goes to the catch below and out through notifyUploadFail.
                if (TextUtils.isEmpty(mLocalFilePath)) {
                    throw new IllegalArgumentException("local file path is empty");
                }

                // Such a path is reported as its own server URL, with no sign fetched and no
                // progress reported.
                if (URLUtil.isNetworkUrl(mLocalFilePath)) {
                    // 已经为网络路径，无需上传
                    notifyUploadSuccess(mLocalFilePath);
                    return;
                }

                // The remote name is built from the extension alone, so the local base name never
                // reaches the object key; a path with no extension fails.
                String fileExtension = FileUtil.getFileExtensionFromUrl(mLocalFilePath);
                if (TextUtils.isEmpty(fileExtension)) {
                    throw new IllegalArgumentException("UploadTask run fail to get fileExtension from " + mLocalFilePath);
                }

                String unionFilename = UploadUtil.createUnionFilename(fileExtension);

                // blockingFirst waits on this thread for the sign and rethrows any error from it;
                // every task gets a new sign and a new client.
                UploadFileSign sign = CommonHttpApi.getUploadFileSign().blockingFirst();
                OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(sign.accessKeyId, sign.accessKeySecret, sign.securityToken);
                OSS oss = new OSSClient(ContextUtil.getContext(), sign.endpoint, credentialProvider);

                // Looked up only after the sign request, so an abort during that wait stops here
                // before any bytes are sent; an abort after this point lets the put run but
                // silences its callbacks.
                FileUploadHelper helper = getFileUploadHelper();
                if (helper == null) {
                    // 任务已取消
                    return;
                }

                String pathFirstName = helper.mPathSelector.getPath(sign);
                Preconditions.checkNotNull(pathFirstName);
                // The prefix is joined to the generated name as is, with no separator added, so a
                // prefix "img/" yields "img/" plus the name, while "img" runs straight into it.
                String objectKey = pathFirstName + unionFilename;

                PutObjectRequest putObjectRequest = new PutObjectRequest(sign.bucketName, objectKey, mLocalFilePath);
                // Each progress report passes through notifyUploadProgress, which clamps it and
                // checks for abort before calling the listener.
                putObjectRequest.setProgressCallback((request, currentSize, totalSize) -> notifyUploadProgress(currentSize, totalSize));

                String serverUrl;
                // Computed before the put but reported only after it returns; cdnHost and the key
                // are joined by a single slash.
                serverUrl = sign.cdnHost + "/" + objectKey;

                Timber.v("UploadTask run start upload, %s -> %s", mLocalFilePath, serverUrl);
                // A synchronous put that returns once the object is stored and throws on failure,
                // which sends control to the catch.
                oss.putObject(putObjectRequest);
                Timber.v("UploadTask run start upload onSuccess, %s -> %s", mLocalFilePath, serverUrl);

                notifyUploadSuccess(serverUrl);
            } catch (Throwable e) {
                Timber.e(e);
                notifyUploadFail(e);
            }

            if (DEBUG) {
                Timber.v("UploadTask::run:end, mId:%s, mLocalFilePath:%s", mId, mLocalFilePath);
            }
        }
    }

    /**
     * Forwards to another progress listener, either directly or through Threads.runOnUi when
     * mRunOnUi is set; a null target turns every call into a no-op.
     */
    public static class OnSampleFileUploadProgressListener implements OnFileUploadProgressListener {

        private final boolean mRunOnUi;
        private final OnFileUploadProgressListener mOut;

        public OnSampleFileUploadProgressListener(boolean runOnUi, OnFileUploadProgressListener out) {
            mRunOnUi = runOnUi;
            mOut = out;
        }

        @Override
        public void onUploadProgress(String id, String localFilePath, @NonNull Progress progress) {
            if (mRunOnUi) {
                Threads.runOnUi(() -> {
                    if (mOut != null) {
                        mOut.onUploadProgress(id, localFilePath, progress);
                    }
                });
            } else {
                if (mOut != null) {
                    mOut.onUploadProgress(id, localFilePath, progress);
                }
            }
        }
    }

    public interface OnFileUploadProgressListener {
        void onUploadProgress(String id, String localFilePath, @NonNull Progress progress);
    }

    /**
     * Does the same forwarding as the progress wrapper for both success and failure; with runOnUi
     * false, the call runs on whichever thread the task reports from.
     */
    public static class OnSampleFileUploadListener implements OnFileUploadListener {

        private final boolean mRunOnUi;
        private final OnFileUploadListener mOut;

        public OnSampleFileUploadListener(boolean runOnUi, OnFileUploadListener out) {
            mRunOnUi = runOnUi;
            mOut = out;
        }

        @Override
        public void onUploadSuccess(String id, String localFilePath, String serverUrl) {
            if (mRunOnUi) {
                Threads.runOnUi(() -> {
                    if (mOut != null) {
                        mOut.onUploadSuccess(id, localFilePath, serverUrl);
                    }
                });
            } else {
                if (mOut != null) {
                    mOut.onUploadSuccess(id, localFilePath, serverUrl);
                }
            }
        }

        @Override
        public void onUploadFail(String id, String localFilePath, Throwable t) {
            if (mRunOnUi) {
                Threads.runOnUi(() -> {
                    if (mOut != null) {
                        mOut.onUploadFail(id, localFilePath, t);
                    }
                });
            } else {
                if (mOut != null) {
                    mOut.onUploadFail(id, localFilePath, t);
                }
            }
        }
    }

    public interface OnFileUploadListener {
        void onUploadSuccess(String id, String localFilePath, String serverUrl);

        void onUploadFail(String id, String localFilePath, Throwable t);
    }

    /**
     * Returns the object key prefix for a given sign; it is called on the uploading thread and
     * must not return null.
     */
    public interface PathSelector {
        String getPath(@NonNull UploadFileSign sign);
    }

    /**
     * PathSelector under the names some callers use.
     */
    public interface FileDirResolver extends PathSelector {
        String resolveFileDir(UploadFileSign sign);

        @Override
        default String getPath(@NonNull UploadFileSign sign) {
            return resolveFileDir(sign);
        }
    }

    public interface FileDirectoryProvider extends PathSelector {
        String get(UploadFileSign sign);

        @Override
        default String getPath(@NonNull UploadFileSign sign) {
            return get(sign);
        }
    }
}

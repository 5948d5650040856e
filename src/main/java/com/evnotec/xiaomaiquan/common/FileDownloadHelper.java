/*
 * Each enqueueFileDownload call becomes a queued task. The task builds a file name from the url,
 * fetches into a temporary file only when the target is absent, and renames that file into place.
 * Success and failure both go to the current listener on the worker thread.
 * OnSampleFileDownloadListener can move that report to the UI thread.
 */
package com.evnotec.xiaomaiquan.common;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.net.download.DownloadAPI;
import com.idonans.lang.thread.TaskQueue;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.FileUtil;
import com.idonans.lang.util.MD5Util;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import timber.log.Timber;

/**
 * Download twin of {@link FileUploadHelper}: saves a url into the app's media dir (name = md5 of
 * the url plus its extension), two downloads at a time. A file already there is not fetched again.
 */
public class FileDownloadHelper {

    private final TaskQueue mTaskQueue = new TaskQueue(2);
    @Nullable
    private OnFileDownloadListener mOnFileDownloadListener;

    /**
     * Can be set or cleared at any time. Each task reads it once when it reports, so a change only
     * affects downloads that finish afterwards.
     */
    public void setOnFileDownloadListener(@Nullable OnFileDownloadListener onFileDownloadListener) {
        mOnFileDownloadListener = onFileDownloadListener;
    }

    public void enqueueFileDownload(String id, String url) {
        mTaskQueue.enqueue(new SafetyRunnable(() -> download(id, url)));
    }

    private void download(String id, String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url is empty");
            }
            // Example: a url ending in "/a/b.jpg" gives md5(url) + ".jpg", and a url with no
            // extension gives the bare hash. The same url therefore always maps to the same file.
            String name = MD5Util.md5(url);
            String extension = FileUtil.getFileExtensionFromUrl(url);
            if (!TextUtils.isEmpty(extension)) {
                name = name + "." + extension;
            }
            File file = new File(FileUtil.getAppMediaDir(), name);
            if (!file.exists()) {
                // Writing to a .tmp file and renaming it afterwards means a partly written
                // download never has the final name, so the exists check above only sees finished
                // files.
                File tmp = new File(file.getPath() + ".tmp");
                // blockingFirst blocks this worker thread until the response arrives.
                // try-with-resources closes both the response and the sink, even when writing
                // fails.
                try (Response response = new DownloadAPI(null).download(url).blockingFirst();
                     BufferedSink sink = Okio.buffer(Okio.sink(tmp))) {
                    sink.writeAll(response.body().source());
                }
                // A failed rename is turned into an IOException so that it reaches the failure
                // path below.
                if (!tmp.renameTo(file)) {
                    throw new IOException("fail to rename " + tmp + " to " + file);
                }
            }
            // Read into a local once, so the null check and the call use the same listener even if
            // it is swapped in between.
            OnFileDownloadListener listener = mOnFileDownloadListener;
            if (listener != null) {
                listener.onDownloadSuccess(id, file.getAbsolutePath(), url);
            }
        } catch (Throwable e) {
            Timber.e(e, "download fail %s", url);
            OnFileDownloadListener listener = mOnFileDownloadListener;
            if (listener != null) {
                listener.onDownloadFail(id, url, e);
            }
        }
    }

    public interface OnFileDownloadListener {
        void onDownloadSuccess(String id, String filePath, String url);

        void onDownloadFail(String id, String url, Throwable t);
    }

    /**
     * Forwards to out, optionally on the UI thread.
     */
    public static class OnSampleFileDownloadListener implements OnFileDownloadListener {

        private final boolean mRunOnUi;
        private final OnFileDownloadListener mOut;

        public OnSampleFileDownloadListener(boolean runOnUi, OnFileDownloadListener out) {
            mRunOnUi = runOnUi;
            mOut = out;
        }

        @Override
        public void onDownloadSuccess(String id, String filePath, String url) {
            run(() -> mOut.onDownloadSuccess(id, filePath, url));
        }

        @Override
        public void onDownloadFail(String id, String url, Throwable t) {
            run(() -> mOut.onDownloadFail(id, url, t));
        }

        private void run(Runnable runnable) {
            if (mOut == null) {
                return;
            }
            if (mRunOnUi) {
                Threads.runOnUi(runnable);
            } else {
                runnable.run();
            }
        }
    }
}

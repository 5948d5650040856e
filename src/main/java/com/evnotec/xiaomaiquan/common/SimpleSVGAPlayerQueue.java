/*
 * Downloads SVGA animations over HTTP and shows them one at a time in a dialog on the held
 * activity. Each enqueue adds a download task. A successful, non-empty response adds a play task,
 * which requests the same URL again through the shared client, decodes the bytes on a background
 * thread and shows the dialog on the UI thread. The play task then blocks until that dialog hides.
 * clear() bumps a counter and a timestamp that every queued task checks, so pending work is
 * dropped; aborting the signal also clears.
 */
package com.evnotec.xiaomaiquan.common;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.manager.ProcessManager;
import com.idonans.lang.thread.TaskQueue;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.FileUtil;
import com.idonans.lang.util.IOUtil;
import com.idonans.lang.util.MD5Util;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleSVGAAnimDialog;
import com.evnotec.xiaomaiquan.utils.OkHttpClientUtil;

import io.reactivex.subjects.SingleSubject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

/**
 * 一个简易的 svga 动画队列装置，自动管理 svga 的加载和播放顺序
 * 队列中任意 svga 动画加载失败，无法播放，不会影响前后队列动画的执行(前后队列动画需要正常缓存加载)
 */
public class SimpleSVGAPlayerQueue extends WeakAbortSignal {

    /**
     * One client is shared by every instance. Its disk cache is keyed by process tag, so separate
     * processes never share a cache directory.
     */
    private static final OkHttpClient sHttpClient;

    static {
        // Stays null if the directory cannot be created or anything throws; the client is then
        // built with no cache and the second request for a URL goes to the network again.
        Cache cache = null;
        try {
            File cacheDir = new File(ContextUtil.getContext().getCacheDir(), "svga_cache_" + ProcessManager.getInstance().getProcessTag());
            if (FileUtil.createDir(cacheDir)) {
                // 1024 * 1024 * 100 = 104,857,600 bytes, a 100 MiB cap.
                cache = new Cache(cacheDir, 1024 * 1024 * 100);
            }
        } catch (Throwable e) {
            Timber.e(e);
        }

        sHttpClient = OkHttpClientUtil.createDefaultOkHttpClientBuilder()
                .cache(cache)
                .build();
    }

    /**
     * Downloads and plays use separate queues, so later URLs can keep downloading while an earlier
     * animation blocks the play queue.
     */
    private final TaskQueue mDownloadQueue = new TaskQueue(1);
    private final TaskQueue mPlayQueue = new TaskQueue(1);

    /**
     * Default used by enqueue(url) when the caller gives no per-call value.
     */
    private boolean mCancelable;

    public SimpleSVGAPlayerQueue(@Nullable Activity activity) {
        this(activity, true);
    }

    public SimpleSVGAPlayerQueue(@Nullable Activity activity, boolean cancelable) {
        super(activity);
        mCancelable = cancelable;
    }

    @Nullable
    private Activity getActivity() {
        // Once aborted, no activity is returned, so play tasks show nothing after setAbort.
        if (isAbort()) {
            return null;
        }

        return (Activity) getObject();
    }

    public void enqueue(String url) {
        this.enqueue(url, mCancelable);
    }

    public void enqueue(String url, boolean cancelable) {
        if (isSkip()) {
            return;
        }
        // Snapshot of the clear counter. A task whose snapshot no longer matches mClearCount was
        // queued before a later clear() and returns without doing anything.
        final int clearCount = mClearCount;

        mDownloadQueue.enqueue(new SafetyRunnable(() -> {
            if (isSkip() || clearCount != mClearCount) {
                return;
            }

            Response response = null;
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                response = sHttpClient.newCall(request).execute();

                ResponseBody body = response.body();
                Preconditions.checkNotNull(body);
                Preconditions.checkArgument(body.bytes().length > 0);

                // 下载完成，进入播放队列
                if (clearCount != mClearCount) {
                    return;
                }
                enqueuePlay(url, cancelable);

            } catch (Throwable e) {
                throw new RuntimeException(e);
            } finally {
                IOUtil.closeQuietly(response);
            }
        }));
    }

    private void enqueuePlay(String url, boolean cancelable) {
        if (isSkip()) {
            return;
        }
        final int clearCount = mClearCount;

        mPlayQueue.enqueue(new SafetyRunnable(() -> {
            if (isSkip() || clearCount != mClearCount) {
                return;
            }

            Response response = null;
            SVGAVideoEntity result = null;
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                // Second request for the same URL; with the cache in place the bytes can come from
                // the download step's response instead of the network.
                response = sHttpClient.newCall(request).execute();

                ResponseBody body = response.body();
                Preconditions.checkNotNull(body);
                byte[] bytes = body.bytes();
                Preconditions.checkArgument(bytes.length > 0);

                // Bridges the parser's callback to this worker thread, which waits on it below.
                SingleSubject<SVGAVideoEntity> subject = SingleSubject.create();
                Threads.postBackground(new SafetyRunnable(() -> {
                    try {
                        InputStream inputStream = new ByteArrayInputStream(bytes);
                        // The parser's cache key is the MD5 of the URL, so the same URL maps to
                        // the same key.
                        String cacheKey = MD5Util.md5(url);
                        SVGAParser parser = new SVGAParser(ContextUtil.getContext());
                        parser.decodeFromInputStream(inputStream, cacheKey, new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(@NotNull SVGAVideoEntity item) {
                                subject.onSuccess(item);
                            }

                            @Override
                            public void onError() {
                                subject.onError(new RuntimeException("SVGAParser decodeFromInputStream failed " + url));
                            }
                        }, true);

                    } catch (Throwable e) {
                        Timber.e(e);
                        subject.onError(e);
                    }
                }));

                // Waits at most 5 seconds for decoding; a timeout or parse error throws and ends
                // this task, leaving later animations unaffected.
                result = subject.timeout(5, TimeUnit.SECONDS).blockingGet();

            } catch (Throwable e) {
                throw new RuntimeException(e);
            } finally {
                IOUtil.closeQuietly(response);
            }

            // Checked again because clear() may have run while downloading or decoding.
            if (isSkip() || clearCount != mClearCount) {
                return;
            }
            Preconditions.checkNotNull(result);

            // Completes with false when there is no activity, true when the dialog hides, or with
            // the error if showing failed.
            SingleSubject<Boolean> subject = SingleSubject.create();
            SVGAVideoEntity finalResult = result;
            Threads.postUi(new SafetyRunnable(() -> {
                try {
                    Activity activity = getActivity();
                    if (activity == null) {
                        Timber.e("activity is null");
                        subject.onSuccess(false);
                        return;
                    }

                    new SimpleSVGAAnimDialog(activity, finalResult, cancelable) {
                        @Override
                        protected void onHide(boolean clearQueue) {
                            super.onHide(clearQueue);
                            if(clearQueue) {
                                // The dialog can ask to drop everything still queued, not just
                                // close itself.
                                clear();
                            }
                            subject.onSuccess(true);
                        }
                    }.show();

                } catch (Throwable e) {
                    Timber.e(e);
                    subject.onError(e);
                }
            }));

            // Holds the play queue until the dialog hides or 5 minutes pass, which keeps
            // animations from overlapping.
            Boolean playCompletion = subject.timeout(5, TimeUnit.MINUTES).blockingGet();
            Timber.v("enqueuePlay result:%s", playCompletion);
        }));
    }

    private long mLastClearTime;
    /**
     * volatile because worker threads read it while clear() may write it from another thread.
     */
    private volatile int mClearCount;

    /**
     * True only while the current time is not later than the last clear. Example: clear() at 1000
     * ms; a call at 1000 ms is skipped and one at 1001 ms is accepted. With the initial 0 it is
     * effectively never true.
     */
    private boolean isSkip() {
        long now = System.currentTimeMillis();
        if (now > mLastClearTime) {
            return false;
        }

        Timber.v("isSkip true, mLastClearTime:%s", mLastClearTime);
        return true;
    }

    public void clear() {
        mLastClearTime = System.currentTimeMillis();
        // Invalidates every snapshot taken by tasks already in either queue.
        mClearCount++;
        mDownloadQueue.skipQueue();
        mPlayQueue.skipQueue();
    }

    @Override
    public void setAbort() {
        super.setAbort();
        // Aborting also drops queued downloads and plays.
        clear();
    }
}

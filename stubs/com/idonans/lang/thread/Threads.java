// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posting to the main thread and to a shared pool of background threads.
 */
public class Threads {

    private static final Handler UI = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(TaskQueue.newThreadFactory("Threads-background-"));

    private Threads() {
    }

    public static void postUi(Runnable runnable) {
        UI.post(runnable);
    }

    public static void postUi(Runnable runnable, long delayMillis) {
        UI.postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UI.post(runnable);
        }
    }

    public static void postBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}

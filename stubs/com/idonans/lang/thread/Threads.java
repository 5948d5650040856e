// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posting to the main thread and to a shared pool of background threads.
 */
public class Threads {

    private static final Handler UI = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(newThreadFactory("Threads-background-"));

    private Threads() {
    }

    static ThreadFactory newThreadFactory(final String namePrefix) {
        final AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, namePrefix + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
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

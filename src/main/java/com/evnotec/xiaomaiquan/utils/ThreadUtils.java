package com.evnotec.xiaomaiquan.utils;

import com.idonans.lang.thread.Threads;

public class ThreadUtils {

    /**
     * Runs now when on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        Threads.runOnUi(runnable);
    }
}

/*
 * Thin wrapper over android.util.Log that drops every message unless the static IS_DEBUG flag is
 * true; the one-argument forms log under the fixed tag XMQLog.
 */
package com.evnotec.xiaomaiquan.utils;

import android.util.Log;

public final class KQLog {
    public final static String DEBUG_TAG = "XMQLog";

    /**
     * Starts as false, so nothing is logged until some code sets it. It is read on every call, so
     * logging can be switched on or off at runtime.
     */
    public static boolean IS_DEBUG;

    private KQLog() {
    }

    public static void d(String msg) {
        if (IS_DEBUG) {
            // Appending "" turns a null message into the text "null" before it reaches Log.
            Log.d(DEBUG_TAG, msg + "");
        }
    }

    public static void d(String tag, String msg) {
        if (IS_DEBUG) {
            Log.d(tag, msg + "");
        }
    }

    public static void v(String msg) {
        if (IS_DEBUG) {
            Log.v(DEBUG_TAG, msg + "");
        }

    }

    public static void v(String tag, String msg) {
        if (IS_DEBUG) {
            Log.v(tag, msg + "");
        }

    }

    public static void i(String msg) {
        if (IS_DEBUG) {
            Log.i(DEBUG_TAG, msg + "");
        }

    }

    public static void i(String tag, String msg) {
        if (IS_DEBUG) {
            Log.i(tag, msg + "");
        }

    }

    public static void w(String msg) {
        if (IS_DEBUG) {
            Log.w(DEBUG_TAG, msg + "");
        }

    }

    public static void w(String tag, String msg) {
        if (IS_DEBUG) {
            Log.w(tag, msg + "");
        }

    }

    public static void e(String msg) {
        if (IS_DEBUG) {
            Log.e(DEBUG_TAG, msg + "");
        }

    }

    public static void e(String tag, String msg) {
        if (IS_DEBUG) {
            Log.e(tag, msg + "");
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (IS_DEBUG) {
            Log.e(tag, msg + "", tr);
        }
    }

    /**
     * Prints to standard error through Exception.printStackTrace, not through Log, and only in
     * debug mode.
     */
    public static void printStackTrace(Exception e) {
        if (IS_DEBUG) {
            e.printStackTrace();
        }
    }

}

package com.evnotec.xiaomaiquan.moudle.publish.util;

import android.os.SystemClock;

/**
 * Keeps a touch on the record button from acting together with a click on another recorder
 * control (filter, music, beauty, camera...): such clicks are marked with markOtherClick().
 */
public final class FastClickUtil {

    private static final long OTHER_CLICK_WINDOW_MS = 500L;
    private static long sOtherClickTime;

    private FastClickUtil() {
    }

    public static void markOtherClick() {
        sOtherClickTime = SystemClock.uptimeMillis();
    }

    /**
     * True when another control was clicked less than 500 ms ago.
     */
    public static boolean isRecordWithOtherClick() {
        return sOtherClickTime > 0 && SystemClock.uptimeMillis() - sOtherClickTime < OTHER_CLICK_WINDOW_MS;
    }
}

package com.evnotec.xiaomaiquan.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Double-click guard: a click on the same view within 1000 ms of its last accepted click is invalid.
 */
public class AntiShakeUtils {

    private static final long INTERVAL_MS = 1000;
    private static final Map<View, Long> sLastClickTimes = new WeakHashMap<>();

    public static boolean isInvalidClick(View view) {
        long now = SystemClock.elapsedRealtime();
        synchronized (sLastClickTimes) {
            Long last = sLastClickTimes.get(view);
            if (last != null && now - last < INTERVAL_MS) {
                return true;
            }
            sLastClickTimes.put(view, now);
            return false;
        }
    }
}

/*
 * Vibrates the device once for the given number of milliseconds through the system vibrator
 * service.
 */
package com.evnotec.xiaomaiquan.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.idonans.lang.util.ContextUtil;

public class VibratorUtil {

    public static void vibrate(int ms) {
        Vibrator vibrator = (Vibrator) ContextUtil.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Does nothing when the service is missing or the device has no vibrator.
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // API 26 and up take a one-shot effect at default strength; older versions take the plain
        // duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(ms);
        }
    }
}

package com.evnotec.xiaomaiquan.utils;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;

/**
 * Toasts from any thread (shown on the main thread); empty texts are not shown.
 */
public class ToastUtils {

    public static void showShortToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(@StringRes int textRes) {
        show(ContextUtil.getContext().getText(textRes), Toast.LENGTH_SHORT);
    }

    public static void showShortToast(String text, int durationMs) {
        showToast(text, durationMs);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    /**
     * Toasts have two lengths only: a duration above 2000 ms shows long, else short.
     */
    public static void showToast(String text, int durationMs) {
        show(text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    private static void show(CharSequence text, int length) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Threads.runOnUi(() -> Toast.makeText(ContextUtil.getContext(), text, length).show());
    }
}

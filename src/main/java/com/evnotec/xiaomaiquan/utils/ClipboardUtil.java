/*
 * Puts a string on the system clipboard as plain text with a null label, using the context from
 * ContextUtil. If the clipboard service is not returned, the call does nothing.
 */
package com.evnotec.xiaomaiquan.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.idonans.lang.util.ContextUtil;

public class ClipboardUtil {
    private ClipboardUtil() {
    }

    public static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) ContextUtil.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            ClipData clipData = ClipData.newPlainText(null, text);
            cm.setPrimaryClip(clipData);
        }
    }
}

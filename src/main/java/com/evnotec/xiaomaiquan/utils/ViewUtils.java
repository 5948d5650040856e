/*
 * Shows a view (VISIBLE) or hides it and frees its layout space (GONE), each through
 * ViewUtil.setVisibilityIfChanged.
 */
package com.evnotec.xiaomaiquan.utils;

import android.view.View;

import com.idonans.lang.util.ViewUtil;

public class ViewUtils {

    public static void showView(View view) {
        ViewUtil.setVisibilityIfChanged(view, View.VISIBLE);
    }

    public static void hideView(View view) {
        ViewUtil.setVisibilityIfChanged(view, View.GONE);
    }
}

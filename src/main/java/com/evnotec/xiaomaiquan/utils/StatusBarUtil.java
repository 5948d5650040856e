package com.evnotec.xiaomaiquan.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.idonans.lang.util.DimenUtil;
import com.idonans.systeminsets.SystemUiHelper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Status bar helpers: a transparent bar drawn over by the layout (immersive), dark bar icons
 * (light mode), and room for the bar above a title view (the "Smart" forms add it only once
 * per view).
 */
public class StatusBarUtil {

    private static final Map<View, String> sDone = new WeakHashMap<>();

    public static void immersive(Activity activity) {
        SystemUiHelper.from(activity.getWindow()).layoutStatusBar().layoutStable().apply();
    }

    public static void StatusBarLightMode(Activity activity) {
        SystemUiHelper.from(activity.getWindow()).setLightStatusBar().apply();
    }

    public static void setMargin(Context context, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += getStatusBarHeight(context);
            view.setLayoutParams(lp);
        }
    }

    public static void setMarginSmart(Context context, View view) {
        if (markDone(view, "margin")) {
            setMargin(context, view);
        }
    }

    /**
     * Adds the bar height to the top padding, and to a fixed height.
     */
    public static void setPaddingSmart(Context context, View view) {
        if (!markDone(view, "padding")) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * True the first time for this view and kind.
     */
    private static synchronized boolean markDone(View view, String kind) {
        String done = sDone.get(view);
        if (done != null && done.contains(kind)) {
            return false;
        }
        sDone.put(view, done == null ? kind : done + kind);
        return true;
    }

    private static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : DimenUtil.dp2px(24);
    }
}

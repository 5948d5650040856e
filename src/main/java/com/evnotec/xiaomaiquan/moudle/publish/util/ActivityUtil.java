package com.evnotec.xiaomaiquan.moudle.publish.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.base.ActivityHandler;

public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * The Activity a (possibly wrapped) context belongs to, or null.
     */
    @Nullable
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * True while none of the app's activities is in the foreground (see ActivityHandler).
     */
    public static boolean isBackground(Context context) {
        return ActivityHandler.getInstance().getForegroundActivity() == null;
    }
}

package com.evnotec.xiaomaiquan.moudle.publish.util;

import android.app.Activity;
import android.content.Context;

import com.evnotec.xiaomaiquan.utils.PermissionUtil;

/**
 * The recorder's permission checks, handed on to utils.PermissionUtil.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean checkPermissionsGroup(Context context, String[] permissions) {
        return PermissionUtil.isHasPermissions(permissions);
    }

    /**
     * Requests the permissions not granted yet; the result goes to onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        PermissionUtil.requestPermissions(activity, requestCode, permissions);
    }
}

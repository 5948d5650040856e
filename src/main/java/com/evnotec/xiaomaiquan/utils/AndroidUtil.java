/*
 * Tells whether the running platform's SDK level is Marshmallow (API 23) or later.
 */
package com.evnotec.xiaomaiquan.utils;

import android.os.Build;

public class AndroidUtil {

    public static boolean isMarshMallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}

// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.common.utils;

import android.content.Context;

/** The stand-in editor draws nothing, so it needs no screen size; init only keeps the call. */
public class MySystemParams {

    private static MySystemParams sInstance;

    public static synchronized MySystemParams getInstance() {
        if (sInstance == null) {
            sInstance = new MySystemParams();
        }
        return sInstance;
    }

    public void init(Context context) {
    }
}

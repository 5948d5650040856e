// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class MySystemParams {

    private static MySystemParams sInstance;

    private int mScreenWidth;
    private int mScreenHeight;

    public static synchronized MySystemParams getInstance() {
        if (sInstance == null) {
            sInstance = new MySystemParams();
        }
        return sInstance;
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }
}

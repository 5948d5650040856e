package com.evnotec.xiaomaiquan.utils;

import android.content.Context;

import com.idonans.lang.util.DimenUtil;

/**
 * Hands on to DimenUtil (app context display metrics).
 */
public class DensityUtils {

    public static int dp2px(float dp) {
        return DimenUtil.dp2px(dp);
    }

    public static int dp2px(Context context, float dp) {
        return DimenUtil.dp2px(dp);
    }
}

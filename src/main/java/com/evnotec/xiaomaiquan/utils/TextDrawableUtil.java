package com.evnotec.xiaomaiquan.utils;

import android.widget.TextView;

import androidx.annotation.DrawableRes;

public class TextDrawableUtil {

    /**
     * Puts the drawable above the text, replacing any compound drawables.
     */
    public static void addDrawableTop(TextView textView, @DrawableRes int drawableRes) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }

    public static void clearDrawable(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }
}

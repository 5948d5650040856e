/*
 * Text view drawn as a teal oval with white, centred 12 sp text that shows a count.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Round badge with a count (selected images in a bucket); gone while the count is 0 or less.
 */
public class CountView extends AppCompatTextView {

    public CountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFF55EAD6);
        setBackground(background);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        // 12 is in sp, the unit setTextSize(float) uses.
        setTextSize(12);
        setIncludeFontPadding(false);
        // Starts at 0, so the badge stays hidden until a positive count arrives.
        setCount(0);
    }

    public void setCount(int count) {
        setText(String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}

/*
 * Draws one line per smoothed level, in the parent's paint, spread evenly around a circle at the
 * view's centre. Each line starts on the circle and points outward, longer for louder levels. With
 * no levels, for example after release, nothing is drawn.
 */
package com.evnotec.xiaomaiquan.widget.visualizerview.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * Lines standing out of a circle in the middle, one per level, longer for louder levels.
 */
public class CircleLineVisualizer extends BaseVisualizer {

    public CircleLineVisualizer(Context context) {
        this(context, null);
    }

    public CircleLineVisualizer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 200x100 view gives cx 100, cy 50 and radius 25, so a level of 1 makes a 25px
        // line that reaches the short side's edge.
        float radius = Math.min(cx, cy) / 2f;
        int count = mLevels.length;
        for (int i = 0; i < count; i++) {
            // Angle 0 points right; with y growing downward, the lines go on clockwise.
            double angle = 2 * Math.PI * i / count;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float length = radius * mLevels[i];
            canvas.drawLine(cx + cos * radius, cy + sin * radius,
                    cx + cos * (radius + length), cy + sin * (radius + length), mPaint);
        }
    }
}

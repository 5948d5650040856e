/*
 * Draws the parent's smoothed levels as one stroked path across the full width. Even levels rise
 * above the centre line and odd ones fall below it, so loud sound makes a zigzag. With fewer than
 * two levels, a flat centre line is drawn instead.
 */
package com.evnotec.xiaomaiquan.widget.visualizerview.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * A wave through the levels, mirrored around the horizontal centre line.
 */
public class WaveVisualizer extends BaseVisualizer {

    private final Path mPath = new Path();

    public WaveVisualizer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // STROKE is set so that the path is drawn as a line rather than filled.
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        int count = mLevels.length;
        // An empty or single level would make count - 1 zero in the x spacing; a flat line stands
        // in.
        if (count < 2) {
            canvas.drawLine(0, centerY, getWidth(), centerY, mPaint);
            return;
        }
        mPath.reset();
        for (int i = 0; i < count; i++) {
            // Points are spread so the first is at x 0 and the last at the full width.
            float x = getWidth() * i / (float) (count - 1);
            // Example: height 100 gives centerY 50, and a level of 0.4 at i = 1 gives y 70; a
            // level of 1 reaches the top or bottom edge.
            float y = centerY + (i % 2 == 0 ? -1 : 1) * mLevels[i] * centerY;
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, mPaint);
    }
}

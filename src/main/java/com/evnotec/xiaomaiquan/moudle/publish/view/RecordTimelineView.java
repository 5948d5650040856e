/*
 * Draws a recording progress bar. The whole view is first filled with the background colour. A
 * strip then runs from the left edge, sized by the recorded duration's share of the maximum. Last
 * comes a narrow mark at the minimum duration's share. Each setter only stores its value and calls
 * invalidate, so values can be set in any order and onDraw reads the latest ones on the next
 * frame.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * A horizontal bar of the recording time: the recorded part (its colour changes once the minimum
 * is reached) over the background, with a mark at the minimum duration. Times in ms.
 */
public class RecordTimelineView extends View {

    /**
     * One paint serves every rectangle; its colour is set again before each drawRect, so the draw
     * order decides what each shape gets.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * All four colours stay 0 until setColor is called, and Android draws a 0 colour int as fully
     * transparent.
     */
    private int mDurationColor;
    private int mReachedMinColor;
    private int mMinMarkColor;
    private int mBackgroundColor;
    private int mMaxDuration;
    private int mMinDuration;
    private int mDuration;

    public RecordTimelineView(Context context) {
        this(context, null);
    }

    public RecordTimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours of the recorded part before and after the minimum, of the minimum mark and of the
     * background.
     */
    public void setColor(@ColorRes int durationColor, @ColorRes int reachedMinColor, @ColorRes int minMarkColor, @ColorRes int backgroundColor) {
        mDurationColor = ContextCompat.getColor(getContext(), durationColor);
        mReachedMinColor = ContextCompat.getColor(getContext(), reachedMinColor);
        mMinMarkColor = ContextCompat.getColor(getContext(), minMarkColor);
        mBackgroundColor = ContextCompat.getColor(getContext(), backgroundColor);
        invalidate();
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
        invalidate();
    }

    public void setMinDuration(int minDuration) {
        mMinDuration = minDuration;
        invalidate();
    }

    public void setDuration(int duration) {
        mDuration = duration;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        mPaint.setColor(mBackgroundColor);
        canvas.drawRect(0, 0, width, height, mPaint);
        // Without a positive maximum only the background is drawn; this also keeps the share below
        // from dividing by zero.
        if (mMaxDuration <= 0) {
            return;
        }
        // Example: width 300, duration 4000 and max 10000 give a 120 px strip; any duration above
        // the maximum is capped at the full width.
        float recorded = width * Math.min(1f, (float) mDuration / mMaxDuration);
        // With a minimum of 0 every duration counts as reached, so the strip always takes the
        // reached colour.
        mPaint.setColor(mDuration >= mMinDuration ? mReachedMinColor : mDurationColor);
        canvas.drawRect(0, 0, recorded, height, mPaint);
        // The mark is drawn only when the minimum lies strictly between 0 and the maximum; at or
        // past the maximum it would sit on or beyond the right edge.
        if (mMinDuration > 0 && mMinDuration < mMaxDuration) {
            // Example: width 300, minimum 3000 and max 10000 put the mark's left edge at 90 px.
            float mark = width * (float) mMinDuration / mMaxDuration;
            mPaint.setColor(mMinMarkColor);
            // The mark is half the view's height wide but at least 2 px, so a 10 px tall view gets
            // a mark from 90 to 95 px.
            canvas.drawRect(mark, 0, mark + Math.max(2, height / 2f), height, mPaint);
        }
    }
}

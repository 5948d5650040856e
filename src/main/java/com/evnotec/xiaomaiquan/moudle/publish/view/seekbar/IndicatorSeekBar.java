/*
 * Extends AppCompatSeekBar to paint its current progress as a number above the thumb. The
 * constructor prepares a 12 sp white centred text paint and adds top padding so the number has
 * room above the track. onDraw lets the base class draw the bar, then draws the number at the
 * thumb's x. setOnSeekChangeListener adapts the platform listener to this class's own interface.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar (0..max, default 100) that shows its value above the thumb.
 */
public class IndicatorSeekBar extends AppCompatSeekBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        /**
         * Tick sections; this bar has none, so it is not called.
         */
        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String tickBelowText, boolean fromUserTouch);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }

    /**
     * The text paint is set up once in the constructor and reused on every draw.
     */
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 12 sp to pixels with the current display metrics; at a scaled density of 3 this
        // is 36 px.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Adds 1.5 text sizes on top of any existing top padding, e.g. 54 px for 36 px text. A
        // later setPadding call would replace it.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (mTextSize * 1.5f), getPaddingRight(), getPaddingBottom());
    }

    public void setOnSeekChangeListener(final OnSeekBarChangeListener listener) {
        // A null listener clears the platform listener, so no callbacks are made.
        if (listener == null) {
            setOnSeekBarChangeListener(null);
            return;
        }
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The float argument carries the same whole-number progress; no finer value is
                // computed.
                listener.onProgressChanged(IndicatorSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The thumb position passed on is always 0.
                listener.onStartTrackingTouch(IndicatorSeekBar.this, 0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the track width between the paddings; with width 500 and 20 px padding on each
        // side, 460 px are available.
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Progress 50 of 100 then gives x = 20 + 230 = 250. A max of 0 leaves the text at the left
        // padding instead of dividing by zero.
        float x = getPaddingLeft() + (getMax() > 0 ? available * (float) getProgress() / getMax() : 0);
        // The baseline sits at y = text size, which places the number inside the padding added in
        // the constructor.
        canvas.drawText(String.valueOf(getProgress()), x, mTextSize, mTextPaint);
    }
}

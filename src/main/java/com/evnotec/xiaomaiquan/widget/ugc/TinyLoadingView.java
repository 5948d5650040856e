/*
 * Draws a 270 degree white arc whose start angle turns once every 800 ms. show and hide switch
 * visibility and start or cancel the animator. Attaching restarts the animator only for a visible
 * view, and detaching cancels it, so the animator runs only while the view is both visible and
 * attached.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * Small spinning arc shown while a ugc's media loads (show/hide by the ugc views).
 */
public class TinyLoadingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 360f);
    private float mStartAngle;

    public TinyLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(0xFFFFFFFF);
        mAnimator.setDuration(800);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mStartAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void show() {
        setVisibility(VISIBLE);
        // Before the view is attached, the start is left to onAttachedToWindow; the isStarted
        // check stops a second show from jumping the angle back to 0.
        if (isAttachedToWindow() && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    public void hide() {
        setVisibility(GONE);
        // Cancelling keeps the last angle; the next start runs again from 0 degrees.
        mAnimator.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Visibility may come from xml, so a view inflated visible spins as soon as it is
        // attached.
        if (getVisibility() == VISIBLE) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the infinite animator from invalidating a view that is off
        // screen.
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the thick line and its round caps inside the view.
        // Example: 2dp at density 2 is 4px, so a 40px view gets the rect 4..36.
        float inset = mPaint.getStrokeWidth();
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mRect, mStartAngle, 270f, false, mPaint);
    }
}

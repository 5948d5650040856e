/*
 * Draws a filled circle, an optional ring and two stacked heart images, and animates them between
 * a shrunken state and two full-size resting states. Each call to animateToCenter, animateToEnd or
 * resetState picks a ViewState and passes it to animateToTarget. That method may defer the start
 * until a running animator's remaining time has passed, then runs animateInner. animateInner
 * builds a ValueAnimator from the current drawn values to the state's targets, and its updates
 * write the mCurrentAnimation fields that onDraw reads. Two tag objects make sure only the newest
 * request starts and only the newest animator writes state.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.R;

/**
 * Every visual property has a configured value, a current animated value and per-state target
 * values. Only the current values reach the canvas.
 */
public class AnimHeartView extends View {

    /**
     * These initial values act as defaults when the styled attributes are absent. mBorderColor is
     * not read from attributes, so it keeps this value.
     */
    private int mBackgroundSize = DimenUtil.dp2px(55);
    private int mBackgroundColor = Color.WHITE;
    private boolean mBorderEnable;
    private int mBorderColor = 0x4dffffff;
    private int mHeartSize = DimenUtil.dp2px(28);

    private Paint mBackgroundPaint;
    private Paint mBorderPaint;
    private Drawable mHeartBackgroundDrawable;
    private Drawable mHeartDrawable;

    /**
     * The values onDraw paints. Only the newest animator's update listener writes them, and
     * initCurrentAnimationState seeds them so the first transition starts from the resting look.
     */
    private int mCurrentAnimationBackgroundColor;
    private int mCurrentAnimationBorderColor;
    private float mCurrentAnimationHeartBackgroundAlpha;
    private float mCurrentAnimationHeartAlpha;
    private float mCurrentAnimationScale;

    /**
     * Reused on every draw so onDraw does not allocate. Each call to getAnimationHeartBound
     * overwrites the previous result.
     */
    private final Rect mTmpAnimationHeartBoundRect = new Rect();

    /**
     * The animator started most recently and the state it targets. animateToTarget uses them to
     * work out how long a new request must wait.
     */
    private ValueAnimator mLastValueAnimator;
    private ViewState mLastViewState;
    /**
     * Identity tokens compared by reference. mAnimateToTargetTag guards deferred starts;
     * mCurrentAnimationTag guards animator updates.
     */
    private Object mAnimateToTargetTag;
    private Object mCurrentAnimationTag;

    public AnimHeartView(@NonNull Context context) {
        this(context, null);
    }

    public AnimHeartView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimHeartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AnimHeartView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attributes are read by index, with the current field values as fallbacks. The array is
        // recycled straight after the reads.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnimHeartView, defStyleAttr, defStyleRes);
        mBackgroundSize = array.getDimensionPixelSize(1, mBackgroundSize);
        mBackgroundColor = array.getColor(0, mBackgroundColor);
        mBorderEnable = array.getBoolean(2, mBorderEnable);
        mHeartSize = array.getDimensionPixelSize(3, mHeartSize);
        array.recycle();

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setStrokeWidth(0f);
        mBackgroundPaint.setDither(true);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(DimenUtil.dp2px(1f));
        mBorderPaint.setDither(true);

        mHeartBackgroundDrawable = context.getResources().getDrawable(R.mipmap.ic_like_heart_white);
        mHeartDrawable = context.getResources().getDrawable(R.mipmap.ic_like_heart_red);

        // Runs after the attributes are read, so the seeded colors are the configured ones rather
        // than the field defaults.
        initCurrentAnimationState();
    }

    private void initCurrentAnimationState() {
        mCurrentAnimationBackgroundColor = mBackgroundColor;
        mCurrentAnimationBorderColor = mBorderColor;
        mCurrentAnimationHeartBackgroundAlpha = 0f;
        mCurrentAnimationHeartAlpha = 1f;
        mCurrentAnimationScale = 1f;
    }

    private float getAnimationBackgroundSize() {
        return mBackgroundSize * mCurrentAnimationScale;
    }

    /**
     * Sets the shared paint's color on each call, so the paint always carries the latest animated
     * color when drawn.
     */
    private Paint getAnimationBackgroundPaint() {
        mBackgroundPaint.setColor(mCurrentAnimationBackgroundColor);
        return mBackgroundPaint;
    }

    private Paint getAnimationBorderPaint() {
        mBorderPaint.setColor(mCurrentAnimationBorderColor);
        return mBorderPaint;
    }

    private Drawable getAnimationHeartBackgroundDrawable() {
        // Alpha is scaled to the 0–255 drawable range and truncated; for example 0.5 becomes 127.
        mHeartBackgroundDrawable.setAlpha((int) (255 * mCurrentAnimationHeartBackgroundAlpha));
        return mHeartBackgroundDrawable;
    }

    public Drawable getAnimationHeartDrawable() {
        mHeartDrawable.setAlpha((int) (255 * mCurrentAnimationHeartAlpha));
        return mHeartDrawable;
    }

    /**
     * Centers a square of side mHeartSize times the current scale on the given point. For example,
     * 28dp at scale 0.8 gives 22.4dp, 11.2dp to each side, truncated to whole pixels.
     */
    private Rect getAnimationHeartBound(float centerX, float centerY) {
        final float size = mHeartSize * mCurrentAnimationScale;
        final float halfSize = size / 2f;
        mTmpAnimationHeartBoundRect.left = (int) (centerX - halfSize);
        mTmpAnimationHeartBoundRect.top = (int) (centerY - halfSize);
        mTmpAnimationHeartBoundRect.right = (int) (centerX + halfSize);
        mTmpAnimationHeartBoundRect.bottom = (int) (centerY + halfSize);
        return mTmpAnimationHeartBoundRect;
    }

    /**
     * Clearing the current tag makes any running animator's updates be ignored at once. The
     * anonymous states override the duration to 0, so the reset animator jumps straight to its
     * target. The start can still be deferred by a running animator's remaining time, because that
     * delay uses the previous state's duration.
     */
    public void resetState(boolean isEnd) {
        mCurrentAnimationTag = null;
        if (isEnd) {
            animateToTarget(new EndViewState() {
                @Override
                public long getPerfectDuration() {
                    return 0;
                }
            });
        } else {
            animateToTarget(new End2ViewState() {
                @Override
                public long getPerfectDuration() {
                    return 0;
                }
            });
        }
    }

    public void animateToCenter() {
        animateToTarget(new DownViewState());
    }

    public void animateToEnd(boolean isEnd) {
        if (isEnd) {
            animateToTarget(new EndViewState());
        } else {
            animateToTarget(new End2ViewState());
        }
    }

    /**
     * A fresh tag is stored on every call, so a deferred start from an earlier call finds a
     * different tag and does nothing. Only the latest request can ever start.
     */
    private void animateToTarget(final ViewState viewState) {
        final Object tag = new Object();
        mAnimateToTargetTag = tag;

        try {
            long maxEndDelay = 0;
            if (mLastValueAnimator != null && mLastViewState != null) {
                if (mLastValueAnimator.isRunning()) {
                    // Remaining time equals the unfinished fraction times the previous state's
                    // duration. For example, a DownViewState run (280ms) at fraction 0.25 leaves
                    // 0.75 × 280 = 210ms of wait.
                    maxEndDelay = (long) ((1f - mLastValueAnimator.getAnimatedFraction()) * mLastViewState.getPerfectDuration());
                    // If the fraction exceeds 1, as an overshooting interpolator can produce, the
                    // product is negative, so it is clamped to mean start now.
                    if (maxEndDelay <= 0) {
                        maxEndDelay = 0;
                    }
                }
            }

            if (maxEndDelay > 0) {
                // Runs on the next animation frame after the delay. Both tracking fields are
                // updated only if this is still the newest request.
                postOnAnimationDelayed(() -> {
                    if (mAnimateToTargetTag != tag) {
                        // ignore
                    } else {
                        mLastValueAnimator = animateInner(viewState);
                        mLastViewState = viewState;
                    }
                }, maxEndDelay);
            } else {
                mLastValueAnimator = animateInner(viewState);
                mLastViewState = viewState;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private ValueAnimator animateInner(final ViewState viewState) {
        // Taking the current tag here means every older animator, which is not cancelled, stops
        // writing state from its next update onward.
        final Object tag = new Object();
        mCurrentAnimationTag = tag;
        // Each property animates from the value currently drawn, so an interrupted transition
        // continues from where the picture is. The ARGB evaluator blends each color channel
        // separately; plain integer interpolation would pass through unrelated colors.
        PropertyValuesHolder backgroundColorPropertyValuesHolder =
                PropertyValuesHolder.ofInt("backgroundColor", mCurrentAnimationBackgroundColor, viewState.getBackgroundColor());
        backgroundColorPropertyValuesHolder.setEvaluator(new ArgbEvaluator());
        PropertyValuesHolder borderColorPropertyValuesHolder =
                PropertyValuesHolder.ofInt("borderColor", mCurrentAnimationBorderColor, viewState.getBorderColor());
        borderColorPropertyValuesHolder.setEvaluator(new ArgbEvaluator());
        PropertyValuesHolder heartBackgroundAlphaPropertyValuesHolder =
                PropertyValuesHolder.ofFloat("heartBackgroundAlpha", mCurrentAnimationHeartBackgroundAlpha, viewState.getHeartBackgroundAlpha());
        PropertyValuesHolder heartAlphaPropertyValuesHolder =
                PropertyValuesHolder.ofFloat("heartAlpha", mCurrentAnimationHeartAlpha, viewState.getHeartAlpha());
        PropertyValuesHolder scalePropertyValuesHolder =
                PropertyValuesHolder.ofFloat("scale", mCurrentAnimationScale, viewState.getScale());
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(
                backgroundColorPropertyValuesHolder,
                borderColorPropertyValuesHolder,
                heartBackgroundAlphaPropertyValuesHolder,
                heartAlphaPropertyValuesHolder,
                scalePropertyValuesHolder
        );
        valueAnimator.setInterpolator(viewState.getPerfectTimeInterpolator());
        valueAnimator.setDuration(viewState.getPerfectDuration());
        // A superseded animator keeps running but returns early here. Only the animator holding
        // the current tag changes what is drawn.
        valueAnimator.addUpdateListener(animation -> {
            if (mCurrentAnimationTag != tag) {
                // ignore
                return;
            }
            mCurrentAnimationBackgroundColor = (int) animation.getAnimatedValue("backgroundColor");
            mCurrentAnimationBorderColor = (int) animation.getAnimatedValue("borderColor");
            mCurrentAnimationHeartBackgroundAlpha = (float) animation.getAnimatedValue("heartBackgroundAlpha");
            mCurrentAnimationHeartAlpha = (float) animation.getAnimatedValue("heartAlpha");
            mCurrentAnimationScale = (float) animation.getAnimatedValue("scale");
            // Requests a redraw so onDraw picks up the new values.
            postInvalidate();
        });
        valueAnimator.start();
        return valueAnimator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth();
        final float height = getHeight();

        final float centerX = width / 2f;
        final float centerY = height / 2f;

        // The circle's diameter is mBackgroundSize times the scale, centered in the view
        // regardless of its width and height.
        final float backgroundRadius = getAnimationBackgroundSize() / 2f;
        canvas.drawCircle(centerX, centerY, backgroundRadius, getAnimationBackgroundPaint());
        if (mBorderEnable) {
            final Paint paint = getAnimationBorderPaint();
            // The ring's radius is reduced by half the stroke width, so the stroke lies inside the
            // filled circle instead of spilling past its edge.
            canvas.drawCircle(centerX, centerY, backgroundRadius - paint.getStrokeWidth() / 2f, paint);
        }

        Rect bound = getAnimationHeartBound(centerX, centerY);

        // Both hearts share one bound and the second is painted over the first. Their alphas
        // cross-fade between them: states show one at full alpha and the other at 0.
        Drawable drawable = getAnimationHeartBackgroundDrawable();
        drawable.setBounds(bound);
        drawable.draw(canvas);

        drawable = getAnimationHeartDrawable();
        drawable.setBounds(bound);
        drawable.draw(canvas);
    }

    /**
     * The target values for one transition, plus the duration and interpolator used to reach them.
     * animateToTarget also uses the duration to estimate a running animator's remaining time.
     */
    private interface ViewState {
        int getBackgroundColor();

        int getBorderColor();

        float getHeartBackgroundAlpha();

        float getHeartAlpha();

        float getScale();

        long getPerfectDuration();

        TimeInterpolator getPerfectTimeInterpolator();
    }

    /**
     * The shrunken state targets scale 0.8 with the first heart image fully shown and the second
     * hidden. It moves linearly over 280ms.
     */
    private class DownViewState implements ViewState {
        final int mBackgroundColor = 0xfff74165;
        final int mBorderColor = 0xfff74165;
        final float mHeartBackgroundAlpha = 1f;
        final float mHeartAlpha = 0f;
        final float mScale = 0.8f;
        final long mPerfectDuration = 280;
        final TimeInterpolator mInterpolator = new LinearInterpolator();

        @Override
        public int getBackgroundColor() {
            return mBackgroundColor;
        }

        @Override
        public int getBorderColor() {
            return mBorderColor;
        }

        @Override
        public float getHeartBackgroundAlpha() {
            return mHeartBackgroundAlpha;
        }

        @Override
        public float getHeartAlpha() {
            return mHeartAlpha;
        }

        @Override
        public float getScale() {
            return mScale;
        }

        @Override
        public long getPerfectDuration() {
            return mPerfectDuration;
        }

        @Override
        public TimeInterpolator getPerfectTimeInterpolator() {
            return mInterpolator;
        }
    }

    /**
     * Returns to full size with an overshoot over 530ms. It keeps the same colors and heart alphas
     * as DownViewState, so only the size changes from that state.
     */
    private class EndViewState implements ViewState {
        final int mBackgroundColor = 0xfff74165;
        final int mBorderColor = 0xfff74165;
        final float mHeartBackgroundAlpha = 1f;
        final float mHeartAlpha = 0f;
        final float mScale = 1f;
        final long mPerfectDuration = 530;
        final TimeInterpolator mInterpolator = new OvershootInterpolator();

        @Override
        public int getBackgroundColor() {
            return mBackgroundColor;
        }

        @Override
        public int getBorderColor() {
            return mBorderColor;
        }

        @Override
        public float getHeartBackgroundAlpha() {
            return mHeartBackgroundAlpha;
        }

        @Override
        public float getHeartAlpha() {
            return mHeartAlpha;
        }

        @Override
        public float getScale() {
            return mScale;
        }

        @Override
        public long getPerfectDuration() {
            return mPerfectDuration;
        }

        @Override
        public TimeInterpolator getPerfectTimeInterpolator() {
            return mInterpolator;
        }
    }

    /**
     * Returns to the view's configured background and border colors, hides the first heart image
     * and fully shows the second. It overshoots to full size over 530ms.
     */
    private class End2ViewState implements ViewState {
        /**
         * Copies the outer view's configured colors when this state object is constructed, not
         * when the animation runs.
         */
        final int mBackgroundColor = AnimHeartView.this.mBackgroundColor;
        final int mBorderColor = AnimHeartView.this.mBorderColor;
        final float mHeartBackgroundAlpha = 0f;
        final float mHeartAlpha = 1f;
        final float mScale = 1f;
        final long mPerfectDuration = 530;
        final TimeInterpolator mInterpolator = new OvershootInterpolator();

        @Override
        public int getBackgroundColor() {
            return mBackgroundColor;
        }

        @Override
        public int getBorderColor() {
            return mBorderColor;
        }

        @Override
        public float getHeartBackgroundAlpha() {
            return mHeartBackgroundAlpha;
        }

        @Override
        public float getHeartAlpha() {
            return mHeartAlpha;
        }

        @Override
        public float getScale() {
            return mScale;
        }

        @Override
        public long getPerfectDuration() {
            return mPerfectDuration;
        }

        @Override
        public TimeInterpolator getPerfectTimeInterpolator() {
            return mInterpolator;
        }
    }
}

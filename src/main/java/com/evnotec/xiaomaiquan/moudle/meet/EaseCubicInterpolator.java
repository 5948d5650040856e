package com.evnotec.xiaomaiquan.moudle.meet;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

/**
 * Cubic-bezier easing through the control points (x1, y1) and (x2, y2), like CSS cubic-bezier();
 * the curve itself is androidx PathInterpolatorCompat.
 */
public class EaseCubicInterpolator implements Interpolator {

    private final Interpolator mInterpolator;

    public EaseCubicInterpolator(float x1, float y1, float x2, float y2) {
        mInterpolator = PathInterpolatorCompat.create(x1, y1, x2, y2);
    }

    @Override
    public float getInterpolation(float input) {
        return mInterpolator.getInterpolation(input);
    }
}

/*
 * Hands its background to a RoundViewDelegate and adds setters that forward dp values to it.
 * setBackgroundColor is routed to the delegate too, so a colour change keeps the rounded corners
 * and stroke.
 */
package com.evnotec.xiaomaiquan.widget.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout with a rounded, optionally stroked background (see {@link RoundViewDelegate}).
 */
public class RoundLinearLayout extends LinearLayout {

    private RoundViewDelegate mDelegate;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDelegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return mDelegate;
    }

    public void setRadius(int radiusDp) {
        mDelegate.setCornerRadius(radiusDp);
    }

    public void setStrokeColor(int strokeColor) {
        mDelegate.setStrokeColor(strokeColor);
    }

    /**
     * The int dp value is widened to the delegate's float parameter.
     */
    public void setStrokeWidth(int strokeWidthDp) {
        mDelegate.setStrokeWidth(strokeWidthDp);
    }

    @Override
    public void setBackgroundColor(int color) {
        // While the super constructor runs, mDelegate is still null, so any call made then takes
        // the plain View path.
        if (mDelegate == null) {
            super.setBackgroundColor(color);
        } else {
            mDelegate.setBackgroundColor(color);
        }
    }
}

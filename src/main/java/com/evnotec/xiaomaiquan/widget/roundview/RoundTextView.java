/*
 * Hands its background to a RoundViewDelegate and adds a dp radius setter. setBackgroundColor goes
 * through the delegate so that a colour change keeps the rounded shape.
 */
package com.evnotec.xiaomaiquan.widget.roundview;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * AppCompatTextView with a rounded, optionally stroked background (see {@link RoundViewDelegate}).
 */
public class RoundTextView extends AppCompatTextView {

    private RoundViewDelegate mDelegate;

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDelegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return mDelegate;
    }

    public void setRadius(int radiusDp) {
        mDelegate.setCornerRadius(radiusDp);
    }

    @Override
    public void setBackgroundColor(int color) {
        // A call made during the super constructor finds mDelegate still null and falls back to
        // the plain View colour.
        if (mDelegate == null) {
            super.setBackgroundColor(color);
        } else {
            mDelegate.setBackgroundColor(color);
        }
    }
}

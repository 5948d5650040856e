/*
 * Hands its background to a RoundViewDelegate, which reads the same xml attributes in the
 * constructor. Corners, stroke and colour are then changed through getDelegate().
 */
package com.evnotec.xiaomaiquan.widget.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout with a rounded, optionally stroked background (see {@link RoundViewDelegate}).
 */
public class RoundFrameLayout extends FrameLayout {

    private final RoundViewDelegate mDelegate;

    public RoundFrameLayout(Context context) {
        this(context, null);
    }

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The delegate is built after super, so it may at once replace a background that the xml
        // set.
        mDelegate = new RoundViewDelegate(this, context, attrs);
    }

    public RoundViewDelegate getDelegate() {
        return mDelegate;
    }
}

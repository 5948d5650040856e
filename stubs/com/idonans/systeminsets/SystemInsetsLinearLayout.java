// Stand-in for com.idonans.systeminsets (idonans systeminsets library): a small working replacement written from this app's calls.
package com.idonans.systeminsets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A LinearLayout that pads itself by the system window insets (status bar, navigation bar and
 * soft keyboard) and remembers the last insets it got.
 */
public class SystemInsetsLinearLayout extends LinearLayout {

    private final Rect mLastSystemInsets = new Rect();

    public SystemInsetsLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mLastSystemInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        setPadding(mLastSystemInsets.left, mLastSystemInsets.top, mLastSystemInsets.right, mLastSystemInsets.bottom);
        return insets.consumeSystemWindowInsets();
    }

    /**
     * A copy of the last insets applied (all 0 before the first).
     */
    @NonNull
    public Rect getLastSystemInsets() {
        return new Rect(mLastSystemInsets);
    }

}

/*
 * Watches the bottom system window inset of each insets dispatch and treats an inset above 100dp
 * as a shown keyboard. It keeps the last state and calls the keyboard listener only when that
 * state flips. Every touch dispatched to the layout is passed to a second listener before the
 * children get it. Both listeners may be null.
 */
package com.evnotec.xiaomaiquan.widget.systeminsets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowInsets;

import com.idonans.systeminsets.SystemInsetsLinearLayout;

/**
 * SystemInsetsLinearLayout that reports the soft keyboard: a bottom system window inset above
 * 100dp counts as a shown keyboard; listeners hear only changes. Every touch dispatched to it is
 * shown to the dispatch-touch listener first.
 */
public class SoftKeyboardListenerLayout extends SystemInsetsLinearLayout {

    public interface OnSoftKeyboardChangedListener {
        void onSoftKeyboardShown();

        void onSoftKeyboardHidden();
    }

    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent event);
    }

    private OnSoftKeyboardChangedListener mOnSoftKeyboardChangedListener;
    private OnDispatchTouchEventListener mOnDispatchTouchEventListener;
    private boolean mSoftKeyboardShown;

    public SoftKeyboardListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardChangedListener(OnSoftKeyboardChangedListener listener) {
        mOnSoftKeyboardChangedListener = listener;
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        mOnDispatchTouchEventListener = listener;
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        // The comparison is strict, in pixels. At density 3 the threshold is 300px: a 48px
        // navigation bar inset counts as hidden and a 900px inset as shown.
        boolean shown = insets.getSystemWindowInsetBottom() > 100 * getResources().getDisplayMetrics().density;
        // mSoftKeyboardShown starts false, so first insets without a keyboard notify nothing.
        if (shown != mSoftKeyboardShown) {
            mSoftKeyboardShown = shown;
            // The state is updated even with no listener set, so a listener added later hears only
            // the next change.
            if (mOnSoftKeyboardChangedListener != null) {
                if (shown) {
                    mOnSoftKeyboardChangedListener.onSoftKeyboardShown();
                } else {
                    mOnSoftKeyboardChangedListener.onSoftKeyboardHidden();
                }
            }
        }
        // The insets are passed on unchanged, so the parent class's inset handling still runs.
        return super.dispatchApplyWindowInsets(insets);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnDispatchTouchEventListener != null) {
            // The listener only observes the event; it cannot consume it, and the result comes
            // from super.
            mOnDispatchTouchEventListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}

package com.evnotec.xiaomaiquan.moudle.chat;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.idonans.lang.util.SystemUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.widget.ChatCustomKeyboard;
import com.evnotec.xiaomaiquan.widget.systeminsets.SoftKeyboardListenerLayout;

/**
 * Switches between the system soft keyboard and the custom keyboard (emoji/voice) of the chat
 * input bar: at most one of them is shown, and a touch outside the input bar hides both.
 */
public abstract class SoftKeyboardHelper {

    private final EditText mEditText;
    private final ChatCustomKeyboard mCustomSoftKeyboard;

    private boolean mSystemSoftKeyboardShown;
    // the custom keyboard waits for the system keyboard to go away
    private boolean mPendingShowCustomSoftKeyboard;

    public SoftKeyboardHelper(SoftKeyboardListenerLayout softKeyboardListenerLayout, EditText editText, ChatCustomKeyboard customSoftKeyboard) {
        mEditText = editText;
        mCustomSoftKeyboard = customSoftKeyboard;
        ViewUtil.setVisibilityIfChanged(mCustomSoftKeyboard, View.GONE);

        softKeyboardListenerLayout.setOnSoftKeyboardChangedListener(new SoftKeyboardListenerLayout.OnSoftKeyboardChangedListener() {
            @Override
            public void onSoftKeyboardShown() {
                mSystemSoftKeyboardShown = true;
                mPendingShowCustomSoftKeyboard = false;
                ViewUtil.setVisibilityIfChanged(mCustomSoftKeyboard, View.GONE);
                onSoftKeyboardLayoutShown(false);
            }

            @Override
            public void onSoftKeyboardHidden() {
                mSystemSoftKeyboardShown = false;
                if (mPendingShowCustomSoftKeyboard) {
                    showCustomSoftKeyboard();
                } else if (!isCustomSoftKeyboardShown()) {
                    onAllSoftKeyboardLayoutHidden();
                }
            }
        });
        softKeyboardListenerLayout.setOnDispatchTouchEventListener(event -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && (mSystemSoftKeyboardShown || isCustomSoftKeyboardShown())
                    && isTouchOutside(event.getRawX(), event.getRawY())) {
                requestHideAllSoftKeyboard();
            }
        });
    }

    /**
     * Whether a touch at these screen coordinates lies outside the input bar.
     */
    protected abstract boolean isTouchOutside(float rawX, float rawY);

    /**
     * A keyboard is shown: the custom one (true) or the system one (false).
     */
    protected abstract void onSoftKeyboardLayoutShown(boolean show);

    protected abstract void onAllSoftKeyboardLayoutHidden();

    private boolean isCustomSoftKeyboardShown() {
        return mCustomSoftKeyboard.getVisibility() == View.VISIBLE;
    }

    private void showCustomSoftKeyboard() {
        mPendingShowCustomSoftKeyboard = false;
        ViewUtil.setVisibilityIfChanged(mCustomSoftKeyboard, View.VISIBLE);
        onSoftKeyboardLayoutShown(true);
    }

    public void requestShowCustomSoftKeyboard() {
        if (mSystemSoftKeyboardShown) {
            mPendingShowCustomSoftKeyboard = true;
            SystemUtil.hideSoftKeyboard(mEditText);
        } else {
            showCustomSoftKeyboard();
        }
    }

    public void requestHideAllSoftKeyboard() {
        mPendingShowCustomSoftKeyboard = false;
        boolean customShown = isCustomSoftKeyboardShown();
        ViewUtil.setVisibilityIfChanged(mCustomSoftKeyboard, View.GONE);
        if (mSystemSoftKeyboardShown) {
            SystemUtil.hideSoftKeyboard(mEditText);
        } else if (customShown) {
            onAllSoftKeyboardLayoutHidden();
        }
    }

    /**
     * Back first closes an open keyboard; returns true when it did.
     */
    public boolean onBackPressed() {
        if (mSystemSoftKeyboardShown || isCustomSoftKeyboardShown()) {
            requestHideAllSoftKeyboard();
            return true;
        }
        return false;
    }
}

/*
 * Shows and hides the soft keyboard. The EditText forms hand off to the SystemUtil helpers. The
 * Activity form finds a window token itself and asks the InputMethodManager to hide input for that
 * window.
 */
package com.evnotec.xiaomaiquan.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.idonans.lang.util.SystemUtil;

public class KeyboardUtils {

    public static void showKeyboard(Context context, EditText editText) {
        SystemUtil.showSoftKeyboard(editText);
    }

    public static void closeKeyboard(Context context, EditText editText) {
        SystemUtil.hideSoftKeyboard(editText);
    }

    /**
     * Hides the soft keyboard of the activity's window; nothing for a null activity.
     */
    public static void closeKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // Any view attached to the window gives its token; when nothing has focus the decor view
        // is used, so the keyboard can still be hidden.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 set no special conditions for hiding.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

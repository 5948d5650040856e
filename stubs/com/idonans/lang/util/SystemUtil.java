// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

public class SystemUtil {

    private SystemUtil() {
    }

    /**
     * Asks the media scanner to add the file; false when the file does not exist.
     */
    public static boolean addToMediaStore(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        MediaScannerConnection.scanFile(ContextUtil.getContext(), new String[]{file.getAbsolutePath()}, null, null);
        return true;
    }

    public static void showSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

}

package com.evnotec.xiaomaiquan.utils;

import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextUtil {

    /**
     * Replaces the selection (or inserts at the cursor) with text.
     */
    public static void insertText(EditText editText, CharSequence text) {
        Editable editable = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        editable.replace(start, end, text);
    }

    /**
     * Like the delete key: removes the selection or the character (emoji included) before the cursor.
     */
    public static void deleteOne(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }
}

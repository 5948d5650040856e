package com.evnotec.xiaomaiquan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.annotation.NonNull;

/**
 * Base of the app's own dialogs: no title and a transparent window, so the content view draws the
 * whole dialog; centred and dimmed like any dialog.
 */
public class KqDialog extends Dialog {

    public KqDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}

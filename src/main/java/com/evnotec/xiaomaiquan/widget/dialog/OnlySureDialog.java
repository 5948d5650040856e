/*
 * Reduces the two-button dialog to a single sure button by hiding cancel and the divider.
 */
package com.evnotec.xiaomaiquan.widget.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 只有一个确定按钮，可以设置文字，可以设置点击事件
 */
@Deprecated
public class OnlySureDialog extends KqDialogSureCancel{
    public OnlySureDialog(@NonNull Context context) {
        super(context);
        line_view.setVisibility(View.GONE);
        cancelBt.setVisibility(View.GONE);

        // Restyles the remaining sure button with a dark fill and white text.
        setRightBlack();
    }

}

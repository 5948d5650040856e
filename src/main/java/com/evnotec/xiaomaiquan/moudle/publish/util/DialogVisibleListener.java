package com.evnotec.xiaomaiquan.moudle.publish.util;

/**
 * Told when a bottom chooser dialog (BaseChooser) is shown and dismissed.
 */
public interface DialogVisibleListener {

    void onDialogShow();

    void onDialogDismiss();
}

/*
 * A content-only confirmation dialog built on ViewDialog. It is attached to the activity's content
 * view, dims the background and is cancelable. The constructor inflates the layout, binds the
 * views and wires both buttons. The click handlers read the listener fields when a click happens,
 * so the setters can be called any time before that.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;

/**
 * {@link SimpleTitleContentConfirmDialog} without a title: content and two buttons (取消/确认).
 * Each button runs its listener, if one is set, and then hides the dialog.
 */
public class SimpleContentConfirmDialog {

    private final ViewDialog mViewDialog;
    private SimpleTitleContentConfirmDialog.OnBtnLeftClickListener mOnBtnLeftClickListener;
    private SimpleTitleContentConfirmDialog.OnBtnRightClickListener mOnBtnRightClickListener;

    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.btn_left)
    TextView mBtnLeft;
    @BindView(R.id.btn_right)
    TextView mBtnRight;

    public SimpleContentConfirmDialog(Activity activity, String content) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_simple_content_confirm_dialog)
                .setParentView((ViewGroup) activity.findViewById(android.R.id.content))
                .dimBackground(true)
                .setCancelable(true)
                .create();
        // Binding must come before the next lines, because the annotated fields stay null until it
        // runs.
        ButterKnife.bind(this, mViewDialog.getContentView());

        mContent.setText(content);
        mBtnLeft.setText("取消");
        mBtnRight.setText("确认");
        // The button hides the dialog whether or not a listener is set. The listener runs first,
        // while the dialog is still shown.
        ViewUtil.onClick(mBtnLeft, v -> {
            if (mOnBtnLeftClickListener != null) {
                mOnBtnLeftClickListener.onBtnLeftClick();
            }
            hide();
        });
        ViewUtil.onClick(mBtnRight, v -> {
            if (mOnBtnRightClickListener != null) {
                mOnBtnRightClickListener.onBtnRightClick();
            }
            hide();
        });
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    /**
     * Returns this for chaining. Passing null removes the listener, and the button then only hides
     * the dialog.
     */
    public SimpleContentConfirmDialog setOnBtnLeftClickListener(SimpleTitleContentConfirmDialog.OnBtnLeftClickListener listener) {
        mOnBtnLeftClickListener = listener;
        return this;
    }

    public SimpleContentConfirmDialog setOnBtnRightClickListener(SimpleTitleContentConfirmDialog.OnBtnRightClickListener listener) {
        mOnBtnRightClickListener = listener;
        return this;
    }
}

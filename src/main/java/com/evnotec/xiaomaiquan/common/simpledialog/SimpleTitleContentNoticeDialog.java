/*
 * Shows a cancelable notice dialog with a title, a message and one button, built on a backstack
 * ViewDialog. The shorter constructors pass along the activity's content container as parent, a
 * default button label and a dimmed background. The widest constructor builds the dialog, binds
 * the three TextViews, sets their text, and wires the button to run its listener and then hide.
 * Unlike the confirm dialog, only hiding is reported, through mOnHideListener.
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

public class SimpleTitleContentNoticeDialog {

    private ViewDialog mViewDialog;
    private OnBtnOkClickListener mOnBtnOkClickListener;
    private OnHideListener mOnHideListener;

    public interface OnBtnOkClickListener {
        public void onBtnOkClick();
    }

    public interface OnHideListener {
        public void onHide();
    }

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.btn_ok)
    TextView mBtnOk;

    public SimpleTitleContentNoticeDialog(Activity activity, String title, String content) {
        this(activity, (ViewGroup) activity.findViewById(android.R.id.content), title, content);
    }

    public SimpleTitleContentNoticeDialog(Activity activity, ViewGroup parentView, String title, String content) {
        // The default button label is the Chinese word for confirm.
        this(activity, parentView, title, content, "确认");
    }

    public SimpleTitleContentNoticeDialog(Activity activity, ViewGroup parentView, String title, String content, String textBtnOk) {
        this(activity, parentView, title, content, textBtnOk, true);
    }

    public SimpleTitleContentNoticeDialog(Activity activity, ViewGroup parentView, String title, String content, String textBtnOk, boolean dimBackground) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_simple_title_content_notice_dialog)
                .setParentView(parentView)
                .dimBackground(dimBackground)
                .setCancelable(true)
                .setOnHideListener(dialog -> {
                    // The listener is read when the dialog hides, not when it is set, so
                    // setOnHideListener still works after construction; if it is null, the
                    // callback is skipped.
                    if (mOnHideListener != null) {
                        mOnHideListener.onHide();
                    }
                })
                .create();

        // Binding must come before the setText calls, which would otherwise hit null fields.
        ButterKnife.bind(this, mViewDialog.getContentView());

        mTitle.setText(title);
        mContent.setText(content);
        mBtnOk.setText(textBtnOk);
        ViewUtil.onClick(mBtnOk, v -> {
            if (mOnBtnOkClickListener != null) {
                mOnBtnOkClickListener.onBtnOkClick();
            }
            // Runs even when no click listener is set, so the button always closes the dialog
            // after any callback.
            hide();
        });
    }

    public SimpleTitleContentNoticeDialog setCancelable(boolean cancelable) {
        mViewDialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    public SimpleTitleContentNoticeDialog setOnBtnOkClickListener(OnBtnOkClickListener listener) {
        mOnBtnOkClickListener = listener;
        return this;
    }

    public SimpleTitleContentNoticeDialog setOnHideListener(OnHideListener onHideListener) {
        mOnHideListener = onHideListener;
        return this;
    }

}

/*
 * Shows a cancelable confirm dialog with a title, a message and two buttons, built on a backstack
 * ViewDialog. The shorter constructors cascade to the widest one and fill in the activity's
 * content container as parent, default button labels and a dimmed background. The widest
 * constructor builds the dialog, binds the four TextViews from its content view, sets their text,
 * and wires each button to call its listener and then hide. Listeners sit in fields and are read
 * only when an event fires, so they can be set before or after show.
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

public class SimpleTitleContentConfirmDialog {

    /**
     * Created once in the constructor and never replaced; show, hide and setCancelable all forward
     * to it.
     */
    private ViewDialog mViewDialog;
    private OnBtnLeftClickListener mOnBtnLeftClickListener;
    private OnBtnRightClickListener mOnBtnRightClickListener;
    /**
     * Despite its name, this listener gets both the show and the hide callbacks of mViewDialog;
     * when it is null, neither event is reported.
     */
    private OnDismissListener onDismissListener;

    public interface OnBtnLeftClickListener {
        public void onBtnLeftClick();
    }

    public interface OnBtnRightClickListener {
        public void onBtnRightClick();
    }

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.btn_left)
    TextView mBtnLeft;
    @BindView(R.id.btn_right)
    TextView mBtnRight;

    public SimpleTitleContentConfirmDialog(Activity activity, String title, String content) {
        this(activity, (ViewGroup) activity.findViewById(android.R.id.content), title, content);
    }

    public SimpleTitleContentConfirmDialog(Activity activity, ViewGroup parentView, String title, String content) {
        // The default left and right labels are the Chinese words for cancel and confirm.
        this(activity, parentView, title, content, "取消", "确认");
    }

    public SimpleTitleContentConfirmDialog(Activity activity, ViewGroup parentView, String title, String content, String textBtnLeft, String textBtnRight) {
        this(activity, parentView, title, content, textBtnLeft, textBtnRight, true);
    }

    public SimpleTitleContentConfirmDialog(Activity activity, ViewGroup parentView, String title, String content, String textBtnLeft, String textBtnRight, boolean dimBackground) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_simple_title_content_confirm_dialog)
                .setParentView(parentView)
                .dimBackground(dimBackground)
                .setCancelable(true)
                .setOnShowListener(() -> {
                    if (onDismissListener != null)
                        onDismissListener.onShow();
                })
                .setOnHideListener(dialog -> {
                    if (onDismissListener != null)
                        onDismissListener.onDismiss();
                })
                .create();

        // This must run before the setText calls below, because the bound fields stay null until
        // then; a missing id makes the bind throw.
        ButterKnife.bind(this, mViewDialog.getContentView());

        mTitle.setText(title);
        mContent.setText(content);
        mBtnLeft.setText(textBtnLeft);
        mBtnRight.setText(textBtnRight);

        ViewUtil.onClick(mBtnLeft, v -> {
            if (mOnBtnLeftClickListener != null) {
                mOnBtnLeftClickListener.onBtnLeftClick();
            }
            // Hides after the listener runs, and also when no listener is set, so a click on
            // either button closes the dialog.
            hide();
        });
        ViewUtil.onClick(mBtnRight, v -> {
            if (mOnBtnRightClickListener != null) {
                mOnBtnRightClickListener.onBtnRightClick();
            }
            hide();
        });
    }

    public SimpleTitleContentConfirmDialog setCancelable(boolean cancelable) {
        mViewDialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    public SimpleTitleContentConfirmDialog setOnBtnLeftClickListener(OnBtnLeftClickListener listener) {
        mOnBtnLeftClickListener = listener;
        return this;
    }

    public SimpleTitleContentConfirmDialog setOnBtnRightClickListener(OnBtnRightClickListener listener) {
        mOnBtnRightClickListener = listener;
        return this;
    }

    public interface OnDismissListener {
        public void onDismiss();
        public void onShow();
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}

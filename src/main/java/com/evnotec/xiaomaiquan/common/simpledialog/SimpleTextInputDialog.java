/*
 * Builds a dimmed, cancelable text-input dialog with a title, an edit box with an optional left
 * icon, hint and default text, a tip, and an optional length limit. FormValidator enables the
 * submit button only while the trimmed text is non-empty. Submit passes the trimmed text to the
 * listener and then hides the dialog; close only hides it. Any hide also dismisses the soft
 * keyboard. The constructor focuses the edit box and shows the keyboard 200ms later if the box is
 * still focused.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.app.Activity;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.FormValidator;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.SystemUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;

public class SimpleTextInputDialog {
    public interface OnSubmitListener {
        void onSubmit(String text);
    }

    private ViewDialog mViewDialog;

    private OnSubmitListener mOnSubmitListener;
    /**
     * Read only in the constructor; zero or negative means no length filter.
     */
    private int mMaxLength;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.edit)
    EditText mEdit;

    @BindView(R.id.tip)
    TextView mTip;

    @BindView(R.id.submit)
    TextView mSubmit;

    @BindView(R.id.close)
    View mClose;

    public SimpleTextInputDialog(Activity activity, ViewGroup parentView, String title
            , String submitText, @DrawableRes int drawableResId, String defaultText, String editHint
            , int maxLength, String tip) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.common_simple_text_input_dialog)
                .setParentView(parentView)
                .setOnHideListener(fromUser -> {
                    // Runs on every hide, whether from submit, close or cancel, so the keyboard
                    // never outlives the dialog.
                    if (mEdit != null) {
                        SystemUtil.hideSoftKeyboard(mEdit);
                    }
                })
                .dimBackground(true)
                .setCancelable(true)
                .create();

        ButterKnife.bind(this, mViewDialog.getContentView());
        mTitle.setText(title);
        mSubmit.setText(submitText);
        // Zero means no icon; with an icon, 10dp of padding separates it from the text.
        if (drawableResId != 0) {
            mEdit.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
            mEdit.setCompoundDrawablePadding(DimenUtil.dp2px(10));
        }

        // 初始化默认内容
        mEdit.setHint(editHint);
        mEdit.setText(defaultText);

        // 初始化限制 EditText 输入的最大长度
        mMaxLength = maxLength;
        mTip.setText(tip);
        if (mMaxLength > 0) {
            // Filters are installed after setText above, so a default text longer than the limit
            // is not cut; only later input is filtered.
            mEdit.setFilters(new InputFilter[]{
                    new StringLengthInputFilter(mMaxLength, true)
            });
        }

        FormValidator.bind(new FormValidator.InputView[]{
                new FormValidator.InputViewFactory.TextViewInputView(mEdit) {
                    @Override
                    public boolean isContentEnable() {
                        // E.g. "   " trims to length 0, so submit stays disabled until a visible
                        // character is typed.
                        return mEdit.getText().toString().trim().length() > 0;
                    }
                }
        }, new FormValidator.SubmitView[]{
                FormValidator.SubmitViewFactory.create(mSubmit)
        });

        ViewUtil.onClick(mClose, v -> {
            hide();
        });
        ViewUtil.onClick(mSubmit, v -> {
            if (mOnSubmitListener != null) {
                // The listener runs before hide; with no listener the click still hides the
                // dialog.
                mOnSubmitListener.onSubmit(mEdit.getText().toString().trim());
            }
            hide();
        });

        mEdit.requestFocus();
        // The focus check skips showing the keyboard if focus moved away during the delay.
        Threads.postUi(() -> {
            if (mEdit.isFocused()) {
                SystemUtil.showSoftKeyboard(mEdit);
            }
        }, 200); // 延迟 200ms 后弹出软键盘
    }

    public SimpleTextInputDialog setCancelable(boolean cancelable) {
        mViewDialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        mViewDialog.show();
    }

    public void hide() {
        mViewDialog.hide(false);
    }

    public SimpleTextInputDialog setOnSubmitListener(OnSubmitListener l) {
        mOnSubmitListener = l;
        return this;
    }
}

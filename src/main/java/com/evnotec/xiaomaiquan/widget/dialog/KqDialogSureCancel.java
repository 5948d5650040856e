/*
 * A dialog with a title, a content text and two buttons, configured through chained setters that
 * each return this. Each setter writes straight to the views, so the views must exist first; the
 * constructor inflates them. By default only cancel reacts to clicks: onClick dismisses on it,
 * while the sure button does nothing until setSureListener is called.
 */
package com.evnotec.xiaomaiquan.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

/**
 * 只有两个选项的dialog，
 * 可以设置取消按钮文字
 * 可以设置取消按钮点击事件
 * 可以设置确定按钮文字
 * 可以设置确定按钮点击事件
 * 可以设置标题文字
 */
@Deprecated
public class KqDialogSureCancel extends KqDialog implements View.OnClickListener {


    private TextView title;
    /**
     * Read by show() to decide the content text color.
     */
    private String titleString;
    private String contentString;

    private TextView content;

    protected RoundTextView cancelBt;

    private RoundTextView sureBt;

    protected View line_view;

    public KqDialogSureCancel(@NonNull Context context) {
        super(context);
        initView();
    }


    private void initView() {
        setContentView(R.layout.dialog_sure_cancel_layout);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        cancelBt = findViewById(R.id.cancel);
        sureBt = findViewById(R.id.sure);
        line_view = findViewById(R.id.line_view);

        // setCancelListener replaces this listener, so a custom cancel handler must dismiss the
        // dialog itself.
        cancelBt.setOnClickListener(this);
    }

    @Override
    public void show() {
        // With a null or empty title, the content gets a darker color. The color is not restored
        // if a title is set later.
        if (TextUtils.isEmpty(titleString)) {
            content.setTextColor(0xFF333333);
        }

        super.show();
    }

    @Override
    public void onClick(View v) {
        if (R.id.cancel == v.getId()) {
            dismiss();
        }
    }


    public KqDialogSureCancel setTitleText(String titleString) {
        this.titleString = titleString;
        title.setText(titleString);
        // The title and content views are made visible only when their text is set.
        ViewUtils.showView(title);
        return this;
    }

    public KqDialogSureCancel setContentText(String contentString) {
        this.contentString = contentString;
        content.setText(contentString);
        ViewUtils.showView(content);
        return this;
    }

    public KqDialogSureCancel setContentText(@StringRes int id) {
        // Resolves the string so contentString matches the text shown for the resource id.
        this.contentString = getContext().getString(id);
        content.setText(id);
        ViewUtils.showView(content);
        return this;
    }

    public KqDialogSureCancel setSureText(String text) {
        sureBt.setText(text);
        return this;
    }

    public KqDialogSureCancel setCancelText(String text) {
        cancelBt.setText(text);
        return this;
    }

    /**
     * Gives cancel a dark fill with white text and sure a white fill with grey text; setRightBlack
     * is the mirror image.
     */
    public KqDialogSureCancel setLeftBlack() {
        cancelBt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.C333333));
        sureBt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        cancelBt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        sureBt.setTextColor(ContextCompat.getColor(getContext(), R.color.C555555));

        return this;
    }

    public KqDialogSureCancel setRightBlack() {
        sureBt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.C333333));
        cancelBt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        sureBt.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        cancelBt.setTextColor(ContextCompat.getColor(getContext(), R.color.C555555));

        return this;
    }

    public KqDialogSureCancel setSureListener(View.OnClickListener clickListener) {
        sureBt.setOnClickListener(clickListener);
        return this;
    }

    public KqDialogSureCancel setCancelListener(View.OnClickListener clickListener) {
        cancelBt.setOnClickListener(clickListener);
        return this;
    }

    // The back key does not close this dialog
    @Override
    public void onBackPressed() {
    }
}

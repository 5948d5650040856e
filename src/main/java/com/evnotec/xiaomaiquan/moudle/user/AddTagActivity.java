/*
 * Lets the user type a new tag. On open, the EditText gets focus and the soft keyboard is shown
 * after a 200 ms delay, while the toolbar's right "完成" (Done) button starts grey and unclickable.
 * A TextWatcher switches the button's color and clickability as the text becomes empty or
 * non-empty. Clicking the enabled button shows a LoadingDialog. initView must run before initData
 * and initLinstener, because both use the views it looks up.
 */
package com.evnotec.xiaomaiquan.moudle.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.widget.dialog.LoadingDialog;
import com.evnotec.xiaomaiquan.widget.toolbar.TitleToolBar;

import java.util.Timer;
import java.util.TimerTask;

public class AddTagActivity extends XMLBaseActivity {

    private TitleToolBar mTitleToolBar;
    private EditText mEditText;

    public static void start(Context context) {
        Intent intent = new Intent(context, AddTagActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_add_tag);
    }

    @Override
    protected void initView() {
        mEditText = getView(R.id.mEditText);
        mTitleToolBar = getView(R.id.mTitleToolBar);
        StatusBarUtil.StatusBarLightMode(this);
        StatusBarUtil.setPaddingSmart(this, mTitleToolBar);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mTitleToolBar.setRight("完成");
        // The button starts disabled because the field starts empty. The watcher only fires on
        // changes, so this initial state must match its empty branch.
        mTitleToolBar.getRightBt().setTextColor(ContextCompat.getColor(getContext(), R.color.C909090));
        mTitleToolBar.getRightBt().setClickable(false);

        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        mEditText.performClick();
        final Timer timer = new Timer();

        // Show the soft keyboard shortly after the view is laid out
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(AddTagActivity.this, mEditText);
                // The Timer runs this task once, on its own thread, 200 ms after scheduling.
                // Cancelling it here lets the timer end, since no other task is queued on it.
                timer.cancel();
            }
        }, 200);
    }

    @Override
    protected void initLinstener() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextUtils.isEmpty is true for null and for a zero-length string. Whitespace such
                // as " " counts as non-empty and enables the button.
                if (TextUtils.isEmpty(s)) {
                    mTitleToolBar.getRightBt().setTextColor(ContextCompat.getColor(getContext(), R.color.C909090));
                    mTitleToolBar.getRightBt().setClickable(false);
                } else {
                    mTitleToolBar.getRightBt().setTextColor(ContextCompat.getColor(getContext(), R.color.C333333));
                    mTitleToolBar.getRightBt().setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        mTitleToolBar.getRightBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds and shows a new dialog instance.
                LoadingDialog loadingDialog = new LoadingDialog(getContext());
                loadingDialog.show();
            }
        });
    }
}

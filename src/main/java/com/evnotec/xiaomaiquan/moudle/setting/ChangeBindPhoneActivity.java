/*
 * Lets the user replace the bound phone number using a phone field and a BindVerifyCodeView set to
 * type 3. Two text watchers enable the toolbar's right "完成" button only while both inputs are long
 * enough. Tapping it checks the number's format and that it differs from the session's phone, then
 * asks RegisterConfirmPresenter to check the code. On success the session user is rebuilt with the
 * new phone, and the phone is returned through setResult. Callers launch it with start() and read
 * the answer in onActivityResult through getResult(). initView must fill the view fields before
 * initData and initLinstener use them.
 */
package com.evnotec.xiaomaiquan.moudle.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.bean.MsgCodeBean;
import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.LoginFeedBackActivity;
import com.evnotec.xiaomaiquan.moudle.login.RegisterConfirmPresenter;
import com.evnotec.xiaomaiquan.moudle.login.view.BindVerifyCodeView;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.StringUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.widget.toolbar.TitleToolBar;

public class ChangeBindPhoneActivity extends XMLBaseActivity {
    private TitleToolBar mTitleToolBar;
    private EditText phoneEt;
    private View feed_back;
    /**
     * Last MsgCodeBean reported by the code view's OnSmsListener.
     */
    private MsgCodeBean msgBean;
    private RegisterConfirmPresenter presenter;
    private BindVerifyCodeView mBindVerifyCodeView;

    /**
     * Shared by start() and getResult(), so results from other launches come back as null.
     */
    private static final int REQUEST_CODE = 1001;

    public static void start(Activity context) {
        Intent intent = new Intent(context, ChangeBindPhoneActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiHelper.from(getWindow()).layoutStatusBar().layoutStable().setLightStatusBar().apply();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_change_bind_phone);
    }

    @Override
    protected void initView() {
        mTitleToolBar = getView(R.id.mTitleToolBar);
        phoneEt = getView(R.id.phoneEt);
        feed_back = getView(R.id.feed_back);
        mBindVerifyCodeView = getView(R.id.mBindVerifyCodeView);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The same 3 is passed as the type argument of presenter.checkcode when the button is
        // tapped.
        mBindVerifyCodeView.setType(3);

        mTitleToolBar.setRight("完成");
        // Starts in the grey C909090; the watchers below switch it to C333333 whenever the button
        // is enabled.
        mTitleToolBar.getRightBt().setTextColor(ContextCompat.getColor(getContext(), R.color.C909090));
    }

    @Override
    protected void initLinstener() {
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the code view's phone in step with every edit of the field.
                mBindVerifyCodeView.setPhone(s.toString());
                // Both watchers use the same rule: at least 11 phone characters and at least 6
                // code characters. For example, an 11-digit phone with a 5-digit code leaves the
                // button disabled. Only length is counted here; the format is checked on tap.
                if (s.length() >= 11 && mBindVerifyCodeView.getCode().length() >= 6) {
                    mTitleToolBar.getRightBt().setEnabled(true);
                    mTitleToolBar.getRightBt().setTextColor(ContextCompat.getColor(getContext(), R.color.C333333));
                } else {
                    mTitleToolBar.getRightBt().setEnabled(false);
                    mTitleToolBar.getRightBt().setTextColor(ContextCompat.getColor(getContext(), R.color.C909090));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        mBindVerifyCodeView.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This callback only sees the code text, so the phone length is read from the
                // field directly.
                if (s.length() >= 6 && phoneEt.getText().toString().length() >= 11) {
                    mTitleToolBar.getRightBt().setEnabled(true);
                    mTitleToolBar.getRightBt().setTextColor(ContextCompat.getColor(getContext(), R.color.C333333));
                } else {
                    mTitleToolBar.getRightBt().setEnabled(false);
                    mTitleToolBar.getRightBt().setTextColor(ContextCompat.getColor(getContext(), R.color.C909090));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBindVerifyCodeView.setOnSmsListener(new BindVerifyCodeView.OnSmsListener() {
            @Override
            public void getCodeType(MsgCodeBean msgBean) {
                ChangeBindPhoneActivity.this.msgBean = msgBean;
            }

            @Override
            public void onError(ApiException e) {

            }
        });

        mTitleToolBar.getRightBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needed because the enable rule counts characters only; 11 arbitrary characters
                // pass it but fail here.
                if (!StringUtils.isChinaPhoneLegal(phoneEt.getText().toString())) {
                    ToastUtils.showShortToast(R.string.phone_error);
                    return;
                }
                // Rejects the number that is already bound, and puts focus and the keyboard back
                // on the phone field.
                if (phoneEt.getText().toString().equals(SessionManager.getInstance().getSession().userInfo.phone)) {
                    ToastUtils.showShortToast("该手机号与当前绑定手机号相同");
                    showSoft();
                    return;
                }
                // Created on the first tap and reused for later taps.
                if (presenter == null) {
                    presenter = new RegisterConfirmPresenter(getContext());
                }
                presenter.checkcode(phoneEt.getText().toString(), mBindVerifyCodeView.getCode(), 3, "", "", 0);
                // Each tap installs a new listener on the shared presenter, replacing the one from
                // the previous tap.
                presenter.setOnRequestBackListener(new RegisterConfirmPresenter.OnRequestBackListener() {
                    @Override
                    public void onRequestSuccess(UserInfoBean userInfoBean) {
                        // The returned bean is not used. The new phone goes into a bean converted
                        // from the current session user, that bean is saved back as the session,
                        // and the phone is handed to the caller as the "data" extra.
                        String phone = phoneEt.getText().toString().trim();
                        UserInfoBean infoBean = SessionManager.getInstance().getSession().userInfo.toUserInfoBean();
                        infoBean.setPhone(phone);
                        SessionManager.getInstance().setSession(UserInfo.valueOf(infoBean));
                        Intent intent = new Intent();
                        intent.putExtra("data", phone);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onRequestError(ApiException e) {

                    }
                });
            }
        });
        feed_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginFeedBackActivity.start(getContext());
            }
        });
        mBindVerifyCodeView.setCheckPhoneListener(new BindVerifyCodeView.OnCheckPhoneListener() {
            @Override
            public void checkResult() {
                // When the code view reports its phone check, focus returns to the phone field
                // with the keyboard.
                showSoft();
            }
        });
    }

    /**
     * Makes the field focusable and focuses it. The keyboard call is posted 200 ms later on the
     * field's queue, so it runs after the focus request.
     */
    private void showSoft() {
        phoneEt.setFocusable(true);
        phoneEt.setFocusableInTouchMode(true);
        phoneEt.requestFocus();
        phoneEt.performClick();
        phoneEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getContext(), phoneEt);
            }
        }, 200);
    }

    /**
     * Returns the phone only when the request code is 1001 and the result is RESULT_OK; a
     * cancelled screen or another request gives null. In the matching case, data must be non-null.
     */
    public static String getResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            return data.getStringExtra("data");
        }
        return null;
    }
}

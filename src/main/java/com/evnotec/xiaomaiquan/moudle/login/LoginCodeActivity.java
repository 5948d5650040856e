/*
 * Runs the second step of phone login. It shows the masked phone number and reads the code type
 * passed by LoginActivity, and enables the next button once 6 or more characters are entered. On
 * tap, the code is checked through RegisterConfirmPresenter using the latest type in msgCodeData,
 * which defaults to 4. On success, type 4 stores the session and calls LoginFinic.over(); any
 * other type sends the phone and code to RegistInformationActivity. A code re-sent through
 * VerifyCodeView reports its type via getCodeType, which updates msgCodeData and the button label.
 */
package com.evnotec.xiaomaiquan.moudle.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.idonans.lang.util.SystemUtil;
import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.bean.MsgCodeBean;
import com.evnotec.xiaomaiquan.bean.RegistInfoBean;
import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.view.VerifyCodeView;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.utils.finic.LoginFinic;
import com.evnotec.xiaomaiquan.widget.dialog.OnlySureDialog;
import com.evnotec.xiaomaiquan.widget.toolbar.BackToolBar;

public class LoginCodeActivity extends XMLBaseActivity {

    private static final String EXTRA_TYPE = "extra_type";
    private TextView btn_next, feed_click;

    /**
     * Holds the latest code type, set from the intent in initData or from VerifyCodeView
     * callbacks, and read on each next-button tap.
     */
    private MsgCodeBean msgCodeData;

    private boolean show;
    private BackToolBar mToolBar;
    private String phone;
    private RegistInfoBean registInfoBean;
    private static String MS_PHONE = "phone";
    private TextView phone_text;
    private VerifyCodeView mVerifyCodeView;

    public static void start(Context context, String phone, int type) {
        Intent starter = new Intent(context, LoginCodeActivity.class);
        starter.putExtra(MS_PHONE, phone);
        starter.putExtra(EXTRA_TYPE, type);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar()
                .apply();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login_code);
    }

    @Override
    protected void initView() {
        StatusBarUtil.immersive(this);
        btn_next = getView(R.id.btn_next);
        mVerifyCodeView = getView(R.id.mVerifyCodeView);
        mToolBar = getView(R.id.mToolBar);
        phone_text = getView(R.id.phone_text);
        feed_click = getView(R.id.feed_click);

    }

    @Override
    protected void initLinstener() {
        mVerifyCodeView.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six characters are the minimum. For example, "12345" keeps the button disabled
                // and "123456" enables and shows it.
                if (TextUtils.isEmpty(s) || s.length() < 6) {
                    btn_next.setEnabled(false);
                } else {
                    ViewUtils.showView(btn_next);
                    btn_next.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mVerifyCodeView.setOnSmsListener(new VerifyCodeView.OnSmsListener() {
            @Override
            public void onError(ApiException throwable) {

            }

            @Override
            public void getCodeType(MsgCodeBean data) {//验证码类型
                setNetxBtText(data);
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            // Created on the first tap that passes AntiShakeUtils and reused on later taps, since
            // this listener instance lives as long as the button's listener.
            private RegisterConfirmPresenter registerConfirmPresenter;
            @Override
            public void onClick(final View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // With no known type this falls back to 4, which takes the login branch on
                // success.
                int finalCodeType = 4;
                if (msgCodeData != null) {
                    finalCodeType = msgCodeData.getType();
                }
                //需要走验证码
                if (registerConfirmPresenter == null) {
                    registerConfirmPresenter = new RegisterConfirmPresenter(getContext());
                }
                registerConfirmPresenter.checkcode(phone, mVerifyCodeView.getCode(), finalCodeType, null, null, 0);
                // finalCodeType is reassigned above, so it is copied to a final local before the
                // anonymous listener can capture it.
                final int finalCodeType1 = finalCodeType;
                registerConfirmPresenter.setOnRequestBackListener(new RegisterConfirmPresenter.OnRequestBackListener() {
                    @Override
                    public void onRequestSuccess(UserInfoBean data) {
                        // The type 4 (registered) branch ends the flow and stores the session. Any
                        // other type, such as 1, carries the phone and the entered code to
                        // registration.
                        if (finalCodeType1 == 4) {
                            LoginFinic.over();
                            SessionManager.getInstance().setSession(UserInfo.valueOf(data));
                        } else {
                            registInfoBean = new RegistInfoBean();
                            registInfoBean.setPhone(phone);
                            registInfoBean.setSmscode(mVerifyCodeView.getCode());
                            RegistInformationActivity.start(getContext(), registInfoBean);
                        }
                    }

                    @Override
                    public void onRequestError(ApiException apiException) {
                        // Only code 2011 shows a message here, a dialog saying the account is
                        // barred from login; other error codes show nothing in this listener.
                        if (apiException.getCode() == 2011) {

                            OnlySureDialog onlySureDialog = new OnlySureDialog(getContext());
                            onlySureDialog.setTitleText("登录失败").setContentText("抱歉，该账号已被限制登录").setSureText("我知道了").setSureListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    onlySureDialog.dismiss();
                                }
                            }).show();
                        }

                    }
                });
            }
        });

        feed_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginFeedBackActivity.start(getContext());
            }
        });
    }

    /**
     * @param data 验证码类型，1 注册，4 登录
     */
    private void setNetxBtText(MsgCodeBean data) {

        // A null is ignored. Any non-null type is stored, but only types 4 and 1 change the button
        // label.
        if (data != null) {
            msgCodeData = data;
            switch (data.getType()) {
                case 4://已注册

                    btn_next.setText(getString(R.string.login));
                    break;
                case 1://未注册
                    btn_next.setText(getString(R.string.regist));
                    break;
            }
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LoginFinic.add(this);
        SystemUtil.showSoftKeyboard(mVerifyCodeView.getEtAuthCode());
        phone = getIntent().getStringExtra(MS_PHONE);
        // Falls back to -1 when the extra is missing, which skips the block that sets the type and
        // the sent state.
        int codeType = getIntent().getIntExtra(EXTRA_TYPE, -1);

        if (!TextUtils.isEmpty(phone)) {
            mVerifyCodeView.setPhone(phone);
            // VerifyCodeView is always given type 4 here, whatever type arrived in the intent.
            mVerifyCodeView.setType(4);
            setPhone_text(phone);
        }
        if (codeType != -1) {
            msgCodeData = new MsgCodeBean();
            msgCodeData.setType(codeType);
            // LoginActivity opens this screen only after its SMS request succeeds, so the view is
            // put straight into the code-sent state.
            mVerifyCodeView.codeSendSuccess();
            setNetxBtText(msgCodeData);
        }


    }

    private void setPhone_text(String str) {
        // Masks the middle four digits. For example, "13800138000" takes substring(0,3) "138" and
        // substring(7,11) "8000" to give "138****8000". Inputs shorter than 11 characters leave
        // phone_text unchanged, and characters past the 11th are dropped.
        if (str.length() >= 11) {
            String replaceCenterStr = str.substring(0, 3) +
                    "****" +
                    str.substring(7, 11);
            phone_text.setText(replaceCenterStr);
        }

    }

}

/*
 * Lets a user who arrived with third-party sign-in data enter a phone number and SMS code, then
 * sends both with that data through RegisterConfirmPresenter. The data comes in as a
 * RegistInfoBean in the launch Intent. Two text watchers keep the next button enabled only while
 * the phone has at least 11 characters and the code at least 6. The SMS listener on VerifyCodeView
 * stores the returned code type and raises a flag on certain errors. startLogin reads that flag
 * and type to decide whether to ask for confirmation before checkCode. On success, type 4 stores a
 * session and ends the login flow through LoginFinic; any other type carries the phone and code on
 * to RegistInformationActivity.
 */
package com.evnotec.xiaomaiquan.moudle.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.bean.MsgCodeBean;
import com.evnotec.xiaomaiquan.bean.RegistInfoBean;
import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.login.view.EtPhoneView;
import com.evnotec.xiaomaiquan.moudle.login.view.VerifyCodeView;
import com.evnotec.xiaomaiquan.moudle.setting.WebActivity;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.utils.AgreementNetUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.StringUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.utils.finic.LoginFinic;
import com.evnotec.xiaomaiquan.utils.rxtool.RxTextTool;
import com.evnotec.xiaomaiquan.widget.dialog.KqDialogSureCancel;
import com.evnotec.xiaomaiquan.widget.dialog.OnlySureDialog;
import com.evnotec.xiaomaiquan.widget.toolbar.BackToolBar;

public class BindPhoneActivity extends XMLBaseActivity implements View.OnClickListener {
    private EtPhoneView mEtPhoneView; //输入手机号
    private TextView btn_next, agree_text, feed_click;    //下一步按钮、页面底部勾选隐私协议事件、登录失败，点此反馈
    private VerifyCodeView mVerifyCodeView; //验证码
    /**
     * Read from the launch Intent in initData, which calls getAuth_type on it at once, so the
     * activity has to be opened through start(); checkCode and the SMS error callback also read
     * it.
     */
    private RegistInfoBean registInfoBean;
    /**
     * Created on the first checkCode call and reused after that.
     */
    private RegisterConfirmPresenter presenter;
    private boolean isShowSoft;//是否显示了软键盘
    private BackToolBar mToolBar;
    private Space mSpace, emView;
    /**
     * Set to true only by SMS errors 2002 or 2004 when the auth type is above 0; set back to false
     * when a code is sent successfully or the user picks 更换手机号 in the dialog.
     */
    private boolean isShowBindView = false;
    /**
     * Last successful SMS response; its type replaces the default type 5 in startLogin.
     */
    private MsgCodeBean msgCodeData;

    /**
     * 启动页面的方法
     */
    public static void start(Context context,RegistInfoBean registInfoBean) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(REGISTINFO_DATA, registInfoBean);
        context.startActivity(intent);
    }

    /**
     * 获取注册信息的key
     */
    private static String REGISTINFO_DATA = "registInfo_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout extend under the status bar and switches to dark status bar icons for
        // the light background.
        SystemUiHelper.from(getWindow()).layoutStatusBar().layoutStable().setLightStatusBar().apply();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    protected void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        mEtPhoneView = (EtPhoneView) getView(R.id.mEtPhoneView);
        btn_next = (TextView) getView(R.id.btn_next);
        mVerifyCodeView = (VerifyCodeView) getView(R.id.mVerifyCodeView);
        agree_text = (TextView) getView(R.id.agree_text);
        feed_click = (TextView) getView(R.id.feed_click);
        mToolBar = (BackToolBar) getView(R.id.mToolBar);
        mSpace = (Space) getView(R.id.mSpace);
        emView = (Space) getView(R.id.emView);
        mToolBar.setBackImage(R.mipmap.icon_close);

    }

    @Override
    protected void initLinstener() {
        btn_next.setOnClickListener(this);
        feed_click.setOnClickListener(this);
        //监听输入的手机号
        mEtPhoneView.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit hands the current text to the code view, so that view always holds the
                // number being typed.
                mVerifyCodeView.setPhone(s.toString());
                //当有输入手机号的时候，显示清除按钮
                if (TextUtils.isEmpty(s)){
                    ViewUtils.hideView(mEtPhoneView.getPhoneClear());
                }else{
                    ViewUtils.showView(mEtPhoneView.getPhoneClear());
                }
                //当输入了验证码和手机号才使登录按钮可以点击
                String verifycode=mVerifyCodeView.getCode();
                // With an 11-character phone and a 6-character code the button is enabled;
                // deleting one digit disables it again. The button is only ever shown here, never
                // hidden, so later edits change only its enabled state.
                if (verifycode.length()>=6&&s.length()>=11){
                    btn_next.setEnabled(true);
                    ViewUtils.showView(btn_next);
                }else{
                    btn_next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //监听输入的验证码
        mVerifyCodeView.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the phone watcher but triggered from the code side, so an edit to
                // either field checks both lengths.
                if(mEtPhoneView.getPhone().length()>=11&&s.length()>=6){
                    ViewUtils.showView(btn_next);
                    btn_next.setEnabled(true);
                }else{
                    btn_next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        //获取验证码的类型
        mVerifyCodeView.setOnSmsListener(new VerifyCodeView.OnSmsListener() {
            @Override
            public void getCodeType(MsgCodeBean msgCodeData) {
                // A successful send clears the overwrite-binding flag and keeps the response, so
                // its type is used by startLogin.
                isShowBindView = false;
                BindPhoneActivity.this.msgCodeData = msgCodeData;
            }

            @Override
            public void onError(ApiException data) {
                int code = data.getCode();
                // Codes 2002 or 2004 with a positive auth type mark the number as already bound;
                // any other error leaves the flag as it was.
                if (code == 2002 || code==2004) {
                    if (registInfoBean.getAuth_type() > 0) {
                        isShowBindView = true;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                startLogin(mEtPhoneView.getPhone());
                break;
            case R.id.feed_click:
                LoginFeedBackActivity.start(getContext());
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LoginFinic.add(this);
        // The bean has to be read before the code view is set up, because setAuthType takes its
        // auth type.
        registInfoBean = (RegistInfoBean) getIntent().getSerializableExtra(REGISTINFO_DATA);
        mVerifyCodeView.setAuthType(registInfoBean.getAuth_type());
        // Type 5 here is the same value startLogin falls back to when no SMS response has been
        // stored.
        mVerifyCodeView.setType(5);
        showAgree();
    }

    private void showAgree() {
        agree_text.setHighlightColor(ContextCompat.getColor(getContext(), R.color.transparent));
        // LinkMovementMethod is what passes taps on to the ClickableSpans below, and the
        // transparent highlight stops a coloured box from appearing behind a tapped span.
        agree_text.setMovementMethod(LinkMovementMethod.getInstance());
        // Builds one centred line: grey lead-in text, then two dark, non-underlined spans that
        // each open their agreement page in WebActivity.
        RxTextTool.getBuilder("").setAlign(Layout.Alignment.ALIGN_CENTER)
                .append("登录即表明同意").setForegroundColor(getContext().getResources().getColor(R.color.C999999))
                .append("《使用协议》")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        WebActivity.start(getContext(), AgreementNetUtils.getUseAgreement());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getContext().getResources().getColor(R.color.C333333));
                        /**设置字体没有下划线*/
                        ds.setUnderlineText(false);
                    }
                })
                .append("及").setForegroundColor(getContext().getResources().getColor(R.color.C999999))
                .append("《隐私协议》")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        WebActivity.start(getContext(),  AgreementNetUtils.getSecretAgreement());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getContext().getResources().getColor(R.color.C333333));
                        /**设置字体没有下划线*/
                        ds.setUnderlineText(false);
                    }
                })
                .into(agree_text);
    }

    /**
     * 用户登录到服务器换取用户信息
     *
     * @param phone 用户手机号码 用户获取用户验证码的时候的手机号码
     */
    protected void startLogin(String phone) {
        // The legality check runs first, then the space check; either one shows a toast and
        // returns before any request is made.
        if (!StringUtils.isChinaPhoneLegal(phone)) {
            ToastUtils.showShortToast(R.string.phone_error);
            return;
        }
        if (phone.contains(" ")) {
            ToastUtils.showShortToast("输入空格无效");
            return;
        }
        /**
         * 验证了手机号后获取验证码传递的类型
         */
        int codeType = 5;
        if (msgCodeData != null) {
            codeType = msgCodeData.getType();
        }
        // The confirmation dialog appears only when the number is flagged as bound and the current
        // type is 4; otherwise the code is checked straight away. 覆盖绑定 goes ahead with the same
        // phone, while 更换手机号 clears the flag and both inputs.
        if (isShowBindView && codeType == 4) {
            final KqDialogSureCancel sureCancel = new KqDialogSureCancel(getContext());
            // codeType is reassigned above, so it is not effectively final and the inner listener
            // can only capture this copy.
            final int finalCodeType = codeType;
            sureCancel.setTitleText("提醒").setCancelText("更换手机号")
                    .setContentText("该手机号码已绑定其他微信/微博/QQ号，请确认是否继续绑定?").setSureText("覆盖绑定")
                    .setSureListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sureCancel.dismiss();
                            checkCode(phone, finalCodeType);
                        }
                    }).setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isShowBindView = false;
                    sureCancel.dismiss();
                    mEtPhoneView.getEt_phone().setText("");
                    mVerifyCodeView.getEtAuthCode().setText("");
                }
            }).show();
        } else {
            checkCode(phone, codeType);
        }

    }

    private void checkCode(final String phone, final int codeType) {
        if (presenter == null) {
            presenter = new RegisterConfirmPresenter(getContext());
        }

        // The result listener is replaced on every call, so the callback uses the phone and
        // codeType of the latest checkCode.
        presenter.checkcode(phone, mVerifyCodeView.getCode(), codeType, registInfoBean.getAccess_token(), registInfoBean.getOpenid(),
                registInfoBean.getAuth_type());
        presenter.setOnRequestBackListener(new RegisterConfirmPresenter.OnRequestBackListener() {
            @Override
            public void onRequestSuccess(UserInfoBean data) {
                // Type 4 stores a session built from the response and closes the login flow. Any
                // other type saves the phone and code into the bean and opens the registration
                // details page.
                if (codeType == 4) {
                    SessionManager.getInstance().setSession(UserInfo.valueOf(data));
                    LoginFinic.over();
                } else {
                    registInfoBean.setPhone(phone);
                    registInfoBean.setSmscode(mVerifyCodeView.getCode());
                    RegistInformationActivity.start(getContext(), registInfoBean);
                }
            }

            @Override
            public void onRequestError(ApiException data) {
                // Only code 2011 gets a dialog, telling the user the account is barred from
                // logging in; other errors show nothing from here.
                if (data.getCode() == 2011) {
                    final OnlySureDialog onlySureDialog = new OnlySureDialog(getContext());
                    onlySureDialog.setTitleText("登录失败").setContentText("抱歉，该账号已被限制登录")
                            .setSureText("我知道了").setSureListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onlySureDialog.dismiss();
                        }
                    }).show();
                }
            }
        });
    }

}

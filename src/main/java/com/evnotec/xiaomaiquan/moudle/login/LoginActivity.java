/*
 * Runs the first step of phone login. The next button is enabled once 11 or more characters are
 * typed, and the number is checked when it is tapped. An SMS code is then requested with type 4,
 * and LoginCodeActivity opens with the type the server returns. A 2007 error brings up a picture
 * verify dialog, whose confirm retries the same request. Third-party login through OtherLoginView
 * either stores the session and calls LoginFinic.over(), or passes the auth fields to
 * BindPhoneActivity. UMLoginController is started in onCreate and released in onDestroy, and the
 * pending SMS request is held in disposableHolder until onDestroy clears it.
 */
package com.evnotec.xiaomaiquan.moudle.login;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.idonans.lang.DisposableHolder;
import com.idonans.systeminsets.SystemUiHelper;
import com.umeng.socialize.UMShareAPI;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.bean.MsgCodeBean;
import com.evnotec.xiaomaiquan.bean.RegistInfoBean;
import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.SmsCode;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.LoginOtherBean;
import com.evnotec.xiaomaiquan.moudle.login.view.EtPhoneView;
import com.evnotec.xiaomaiquan.moudle.login.view.OtherLoginView;
import com.evnotec.xiaomaiquan.moudle.login.view.PictureVerifyCodeDialog;
import com.evnotec.xiaomaiquan.moudle.setting.WebActivity;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.utils.AgreementNetUtils;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.StringUtils;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.utils.finic.LoginFinic;
import com.evnotec.xiaomaiquan.utils.rxtool.RxTextTool;
import com.evnotec.xiaomaiquan.widget.toolbar.BackToolBar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 用户手机号注册登录
 * ： 验证码类型  未注册 type-1，已注册 type-4
 */
public class LoginActivity extends XMLBaseActivity implements View.OnClickListener {
    private TextView btn_next, feed_click, agree_text;
    private BackToolBar mToolBar;
    private EtPhoneView mEtPhoneView;
    private OtherLoginView mOtherLoginView;
    private Space mSpace, emView;
    private LinearLayout bottom_view;
    private boolean isShowSoft;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen.
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance in the task. The
     * bottom slide-in is only applied when the caller is an Activity, because
     * overridePendingTransition exists only there.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, 0);
        }
    }

    /**
     * Holds the subscription from startLogin, so onDestroy can clear it before a late result
     * reaches a destroyed screen.
     */
    private final DisposableHolder disposableHolder = new DisposableHolder();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar()
                .apply();

        // Gets the savedInstanceState and is paired with
        // UMLoginController.getInstance().onDestroy(this) in onDestroy.
        UMLoginController.getInstance().onFetch(this,savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        mEtPhoneView = getView(R.id.mEtPhoneView);
        btn_next = getView(R.id.btn_next);
        mSpace = getView(R.id.mSpace);
        feed_click = getView(R.id.feed_click);
        bottom_view = getView(R.id.bottom_view);
        emView = getView(R.id.emView);
        mToolBar = getView(R.id.mToolBar);
        mOtherLoginView = getView(R.id.mOtherLoginView);
        agree_text = getView(R.id.agree_text);
        // The close icon stands in for the back arrow, which matches the slide-in from the bottom
        // and the slide-out in finish().
        mToolBar.setBackImage(R.mipmap.icon_close);
    }

    @Override
    protected void initLinstener() {
        btn_next.setOnClickListener(this);
        feed_click.setOnClickListener(this);
        mEtPhoneView.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is only visible while the field holds text.
                if (TextUtils.isEmpty(s)) {
                    ViewUtils.hideView(mEtPhoneView.getPhoneClear());
                } else {
                    ViewUtils.showView(mEtPhoneView.getPhoneClear());
                }
                // The check here is on length only; the real format check waits for startLogin.
                // For example, "1380013800" (10 characters) keeps the button disabled, and any
                // 11th character enables and shows it.
                if (s.length() < 11) {
                    btn_next.setEnabled(false);
                } else {
                    btn_next.setEnabled(true);
                    ViewUtils.showView(btn_next);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mOtherLoginView.setOnOtherLoginListener(new OtherLoginView.OnOtherLoginListener() {
            @Override
            public void onSuccess(UserInfoBean data) {//其他方式登陆成功
                //3、处理登陆成功逻辑
                SessionManager.getInstance().setSession(UserInfo.valueOf(data));
                LoginFinic.over();
            }

            @Override
            public void onNoRegist(LoginOtherBean registInfoBean) {//未注册
                // Copies the third-party access token, openid, auth type and nickname, so
                // BindPhoneActivity can link them to a phone number.
                RegistInfoBean infoBean = new RegistInfoBean();
                infoBean.setAccess_token(registInfoBean.access_token);
                infoBean.setOpenid(registInfoBean.openid);
                infoBean.setAuth_type(registInfoBean.auth_type);
                infoBean.setAuth_nick_name(registInfoBean.name);
                BindPhoneActivity.start(getContext(),infoBean);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registers this screen so that LoginFinic.over() calls made from later login screens
        // include it.
        LoginFinic.add(this);
        showAgree();
    }

    private void showAgree() {
        // LinkMovementMethod is required for the ClickableSpans to receive taps, and the
        // transparent highlight hides the press background on the tapped span.
        agree_text.setHighlightColor(ContextCompat.getColor(getContext(), R.color.transparent));
        agree_text.setMovementMethod(LinkMovementMethod.getInstance());
        // Builds the centered agreement line. Each bracketed title is a span that opens
        // WebActivity with its URL from AgreementNetUtils.
        RxTextTool.getBuilder("")
                .setBold()
                .setAlign(Layout.Alignment.ALIGN_CENTER)
                .append("登录即表明同意")
                .setForegroundColor(getContext().getResources().getColor(R.color.C999999))
                .append("《使用协议》").setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(getContext(), AgreementNetUtils.getUseAgreement());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getContext(), R.color.C333333));
                ds.setUnderlineText(false);
            }
        })
                .append("及")
                .setForegroundColor(ContextCompat.getColor(getContext(), R.color.C999999))
                .append("《隐私协议》").setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebActivity.start(getContext(), AgreementNetUtils.getSecretAgreement());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getContext(), R.color.C333333));
                ds.setUnderlineText(false);
            }
        })
                .into(agree_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next://下一步注册登录

                // A click that AntiShakeUtils.isInvalidClick flags is ignored, so no SMS request
                // is sent for it.
                if (!AntiShakeUtils.isInvalidClick(v)) {
                    String phone = mEtPhoneView.getEt_phone().getText().toString();
                    startLogin(phone);
                }
                break;
            case R.id.feed_click://意见反馈
                LoginFeedBackActivity.start(getContext());
                break;
        }
    }

    protected void startLogin(String phone) {
        // The legal-format check runs before the space check. Either failure shows a toast and
        // sends no request.
        if (!StringUtils.isChinaPhoneLegal(phone)) {
            ToastUtils.showShortToast(R.string.phone_error);
            return;
        }
        if (phone.contains(" ")) {
            ToastUtils.showShortToast("输入空格无效");
            return;
        }

        // The request runs on a new thread and its result arrives on the main thread. The server's
        // type (1 unregistered, 4 registered) is forwarded, so the code screen knows whether to
        // log in or register.
        disposableHolder.set(CommonHttpApi.requestSmsCode(phone, 4, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SmsCode>() {
                    @Override
                    public void accept(SmsCode bean) throws Exception {
                        MsgCodeBean msgCodeBean = new MsgCodeBean();
                        msgCodeBean.setType(bean.type);
                        LoginCodeActivity.start(getContext(), phone, bean.type);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only an ApiException with code 2007 is handled here. Every other
                        // failure, including one with no ApiException, falls through to the
                        // generic network or server tip.
                        final ApiException apiException = TipUtil.findApiException(throwable);
                        if (apiException != null) {
                            switch (apiException.getCode()) {
                                case 2007:
                                    // 需要图片验证码
                                    KeyboardUtils.closeKeyboard(LoginActivity.this);
                                    showPcitureVerifyCodeDialog();
                                    return;
                            }
                        }
                        TipUtil.showNetworkOrServerError(throwable);
                    }
                }));
    }

    private void showPcitureVerifyCodeDialog() {
        // The dialog is attached to the window's content view. On confirm it reads the phone field
        // again and calls startLogin, so validation runs again before the retry.
        PictureVerifyCodeDialog verifyCodeDialog = new PictureVerifyCodeDialog(LoginActivity.this, (ViewGroup) findViewById(android.R.id.content));
        verifyCodeDialog.setOnCheckPictureVerifyCodeListener(() -> {
            String phone = mEtPhoneView.getEt_phone().getText().toString();
            startLogin(phone);
        });
        verifyCodeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to UMShareAPI, which third-party login results come back
        // through.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller started in onCreate, then clears any pending SMS request.
        UMLoginController.getInstance().onDestroy(this);
        disposableHolder.clear();
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the bottom slide-out, which mirrors the slide-in applied in start.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }
}

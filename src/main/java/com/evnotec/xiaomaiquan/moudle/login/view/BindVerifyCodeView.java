/*
 * A compound view for entering an SMS verification code while binding a phone number. The host
 * first sets the phone, type and auth type, and the send button then checks the phone before
 * asking CommonHttpApi for a code. The request runs on a new thread and its result is handled on
 * the main thread. A success, or error code 2002 or 2004 with parsable data, starts a 60-second
 * countdown that locks the send button. Code 2007 opens a picture-code dialog that repeats the
 * request once passed, and listeners report code types, errors and failed phone checks back to the
 * host.
 */
package com.evnotec.xiaomaiquan.moudle.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.bean.MsgCodeBean;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.SmsCode;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.publish.util.ActivityUtil;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.StringUtils;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.widget.roundview.RoundLinearLayout;
import com.evnotec.xiaomaiquan.widget.roundview.RoundViewDelegate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定手机自定义View
 */
public class BindVerifyCodeView extends LinearLayout {

    /**
     * Rounded frame around the code input; only its stroke color changes, following the input's
     * focus.
     */
    private RoundLinearLayout sms_layout;

    private EditText et_auth_code;

    private TextView btn_send;

    private TextView time_text;

    /**
     * The type, auth_type and phone fields stay at their defaults (0, 0, null) until the host
     * calls the setters, and the send button reads them at click time.
     */
    private int type;
    private int auth_type;
    private String phone;

    /**
     * Both listeners are optional; every call on them is guarded by a null check.
     */
    private OnSmsListener onSmsListener;
    private OnCheckPhoneListener checkPhoneListener;

    public BindVerifyCodeView(Context context) {
        super(context);
        initView(context, null);
    }

    public BindVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Draws a dark stroke on sms_layout while the code input has focus and a light one otherwise.
     */
    private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            RoundViewDelegate roundViewDelegate = sms_layout.getDelegate();
            if (hasFocus) {
                roundViewDelegate.setStrokeColorResource(R.color.C333333);
            } else {
                roundViewDelegate.setStrokeColorResource(R.color.CF0F0F0);
            }
        }
    };


    /**
     * The layout is inflated into this view itself, so findViewById works here; the children must
     * be found before initListener, which dereferences et_auth_code and btn_send.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.bind_verify_code_view_layout, this);
        sms_layout = findViewById(R.id.sms_layout);
        et_auth_code = findViewById(R.id.et_auth_code);
        btn_send = findViewById(R.id.btn_send);
        time_text = findViewById(R.id.time_text);
        initListener();
    }

    private void initListener() {
        et_auth_code.setOnFocusChangeListener(focusChangeListener);
        btn_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat clicks, as judged by AntiShakeUtils, are dropped before any check
                // runs.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // Checks run in order: empty, shorter than 11 characters, rejected by
                // isChinaPhoneLegal, same as the session's bound phone. The first failure toasts,
                // notifies checkPhoneListener and stops, so no request is sent. For example, a
                // 10-digit number stops at the length check.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast(getContext().getResources().getText(R.string.phone_error));
                    if (checkPhoneListener != null) {
                        checkPhoneListener.checkResult();
                    }
                    return;
                }
                if (phone.length() < 11) {
                    ToastUtils.showShortToast("请输入11位手机号");
                    if (checkPhoneListener != null) {
                        checkPhoneListener.checkResult();
                    }
                    return;
                }
                if (!StringUtils.isChinaPhoneLegal(phone)) {
                    ToastUtils.showShortToast(getContext().getResources().getText(R.string.phone_error));
                    if (checkPhoneListener != null) {
                        checkPhoneListener.checkResult();
                    }
                    return;
                }
                if (phone.equals(SessionManager.getInstance().getSession().userInfo.phone)) {
                    ToastUtils.showShortToast("该手机号与当前绑定手机号相同");
                    if (checkPhoneListener != null) {
                        checkPhoneListener.checkResult();
                    }
                    return;
                }

                postRequest();

            }
        });
    }

    @SuppressLint("CheckResult")
    private void postRequest() {

        final Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", type);
        // The map holds auth_type only when it is positive, so the default of 0 leaves the key
        // out.
        if (auth_type > 0) {
            map.put("auth_type", auth_type);
        }

        // The call runs on a new thread and both consumers run on the main thread, so they can
        // update views directly.
        CommonHttpApi.requestSmsCode(phone, type, auth_type)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SmsCode>() {
                    @Override
                    public void accept(SmsCode smsCode) throws Exception {
                        // Only the type from the response is copied into a fresh MsgCodeBean
                        // before the listener gets it; the countdown then starts whether or not a
                        // listener is set.
                        MsgCodeBean codeBean = new MsgCodeBean();
                        codeBean.setType(smsCode.type);
                        if (onSmsListener != null) {
                            onSmsListener.getCodeType(codeBean);
                        }
                        codeSendSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // If an ApiException is found in the throwable, its code picks the branch;
                        // any other failure gets the generic network or server tip.
                        ApiException e = TipUtil.findApiException(throwable);
                        if (e != null) {
                            int code = e.getCode();
                            // For 2002 and 2004 the exception's data is parsed as JSON into a
                            // MsgCodeBean. If a bean results, the listener receives it and the
                            // countdown starts, and onError is then called either way. Nothing
                            // happens here when no listener is set.
                            if (code == 2002 || code == 2004) {
                                if (onSmsListener != null) {
                                    String data = e.getData();
                                    MsgCodeBean msgCodeBean = new Gson().fromJson(data, MsgCodeBean.class);
                                    if (msgCodeBean != null) {
                                        if (onSmsListener != null) {
                                            onSmsListener.getCodeType(msgCodeBean);
                                            codeSendSuccess();
                                        }
                                    }
                                    onSmsListener.onError(e);
                                }
                            } else if (code == 2007) {
                                // 需要先通过图片验证码
                                KeyboardUtils.closeKeyboard(ActivityUtil.getActivity(getContext()));
                                // The keyboard is closed first so the dialog is not covered, and
                                // passing the dialog calls postRequest again with the current
                                // fields.
                                showPcitureVerifyCodeDialog();

                            } else {
                                TipUtil.showNetworkOrServerError(throwable);
                            }

                        } else {
                            TipUtil.showNetworkOrServerError(throwable);
                        }
                    }
                });
    }

    /**
     * The dialog is shown only when the context is an Activity and is attached to its content
     * root; for other contexts the click ends silently.
     */
    private void showPcitureVerifyCodeDialog() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            PictureVerifyCodeDialog dialog = new PictureVerifyCodeDialog(activity, (ViewGroup) activity.findViewById(android.R.id.content));
            dialog.setOnCheckPictureVerifyCodeListener(() -> {
                postRequest();
            });
            dialog.show();
        }

    }

    /**
     * Public so a host can start the 60-second lock itself after sending a code by another path.
     */
    public void codeSendSuccess() {
        mCountDownTimer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops pending ticks, and the manual onFinish returns the button to enabled
        // with the timer text hidden.
        mCountDownTimer.cancel();
        mCountDownTimer.onFinish();
        super.onDetachedFromWindow();
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAuthType(int authType) {
        this.auth_type = authType;
    }

    public RoundLinearLayout getSms_layout() {
        return sms_layout;
    }

    public EditText getEtAuthCode() {
        return et_auth_code;
    }

    public TextView getBtnSend() {
        return btn_send;
    }

    public TextView getTime_text() {
        return time_text;
    }

    /**
     * Returns the raw text, which may be empty; no trimming or length check is done.
     */
    public String getCode() {
        return et_auth_code.getText().toString();
    }

    /**
     * Watchers are added, not replaced, so repeated calls stack them.
     */
    public void setTextChangedListener(TextWatcher textWatcher) {
        et_auth_code.addTextChangedListener(textWatcher);
    }

    public void setOnSmsListener(OnSmsListener onSmsListener) {
        this.onSmsListener = onSmsListener;
    }

    /**
     * The timer counts 60 s in 1 s steps. Each tick disables the button and shows whole seconds
     * left, so 45,500 ms shows as "45秒". onFinish enables the button again and hides the time.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            ViewUtils.showView(time_text);
            btn_send.setEnabled(false);
            btn_send.setText("重新发送");
            String time = millisUntilFinished / 1000 + "秒";
            time_text.setText(time);
        }

        @Override
        public void onFinish() {
            btn_send.setEnabled(true);
            btn_send.setText("重新发送");
            ViewUtils.hideView(time_text);
        }
    };

    /**
     * getCodeType receives the type from a successful response or from parsed 2002/2004 data;
     * onError is reached only in the 2002/2004 branch.
     */
    public interface OnSmsListener {
        void getCodeType(MsgCodeBean msgCodeBean);

        void onError(ApiException msg);
    }

    public void setCheckPhoneListener(OnCheckPhoneListener checkPhoneListener) {
        this.checkPhoneListener = checkPhoneListener;
    }

    /**
     * checkResult carries no detail; it only signals that one of the phone checks failed and no
     * request was sent.
     */
    public interface OnCheckPhoneListener {
        void checkResult();
    }
}

/*
 * Provides an input row for an SMS verification code, made of a code field, a send button and a
 * countdown label inflated from one layout. Tapping send checks the phone given through setPhone.
 * postRequest then asks CommonHttpApi for a code using the phone, type and auth_type fields, so
 * all three should be set before the tap. On success, or on a 2002/2004 error whose data parses to
 * a MsgCodeBean, the listener gets the bean and the 60-second countdown starts. A 2007 error opens
 * a picture verification dialog, and passing that check retries the request.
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
import com.evnotec.xiaomaiquan.moudle.publish.util.ActivityUtil;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.NetworkUtils;
import com.evnotec.xiaomaiquan.utils.StringUtils;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.widget.roundview.RoundLinearLayout;
import com.evnotec.xiaomaiquan.widget.roundview.RoundViewDelegate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class VerifyCodeView extends LinearLayout {

    private TextView btn_send;
    private EditText et_auth_code;
    private TextView time_text;
    private RoundLinearLayout sms_layout;
    private String phone;
    private int type;
    private int auth_type;
    private OnSmsListener onSmsListener;

    /**
     * Darkens the rounded container's stroke while the code field has focus and lightens it when
     * focus leaves; initView binds sms_layout before this listener is registered.
     */
    private View.OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            RoundViewDelegate delegate = sms_layout.getDelegate();
            if (hasFocus) {
                delegate.setStrokeColorResource(R.color.C333333);
            } else {
                delegate.setStrokeColorResource(R.color.CF0F0F0);
            }
        }
    };
    /**
     * Counts 60 seconds in 1-second ticks. Each tick shows the label, keeps the button disabled
     * and writes whole seconds left, so 42800 ms becomes "42秒" by integer division. onFinish
     * re-enables the button for another send.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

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

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public VerifyCodeView(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * Inflates into this view itself so the lookups below find its children; attrs is accepted but
     * not read.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.verify_code_view_layout, this);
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
                // Ignores taps that AntiShakeUtils judges too close together, so a burst of clicks
                // sends one request.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // Only a non-empty phone that StringUtils.isChinaPhoneLegal accepts reaches the
                // network; otherwise a toast names the failed check.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShortToast(getContext().getResources().getText(R.string.phone_empty));
                } else if (!StringUtils.isChinaPhoneLegal(phone)) {
                    ToastUtils.showShortToast(getContext().getResources().getText(R.string.phone_error));
                } else {
                    postRequest();
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void postRequest() {
        // With no network the request and countdown are both skipped, so the button stays
        // tappable.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext().getResources().getText(R.string.net_work_error));
            btn_send.setText("重新发送");
            return;
        }
        // Runs the request on a new thread and delivers both callbacks on the main thread, because
        // they touch views and the listener.
        CommonHttpApi.requestSmsCode(phone, type, auth_type).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SmsCode>() {
            @Override
            public void accept(SmsCode smsCode) throws Exception {
                MsgCodeBean msgCodeBean = new MsgCodeBean();
                msgCodeBean.setType(smsCode.type);
                if (onSmsListener != null) {
                    onSmsListener.getCodeType(msgCodeBean);
                }
                codeSendSuccess();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Branches on the API error code only when TipUtil extracts an ApiException; any
                // other throwable gets the generic network or server tip.
                ApiException apiException = TipUtil.findApiException(throwable);
                if (apiException != null) {
                    int code = apiException.getCode();
                    switch (code) {
                        case 2002:
                        case 2004:
                            // The error data is parsed as JSON into a MsgCodeBean. If a bean
                            // results, the listener gets it and the countdown starts; onError is
                            // called either way. All of this happens only when a listener is set.
                            String data = (apiException).getData();

                            if (onSmsListener != null) {
                                MsgCodeBean msgCodeBean = new Gson().fromJson(data, MsgCodeBean.class);
                                if (msgCodeBean != null && onSmsListener != null) {
                                    onSmsListener.getCodeType(msgCodeBean);
                                    codeSendSuccess();
                                }
                                onSmsListener.onError(apiException);
                            }
                            break;
                        case 2007:
                            //图片验证码
                            KeyboardUtils.closeKeyboard(ActivityUtil.getActivity(getContext()));
                            showPcitureVerifyCodeDialog();
                            break;
                        default:
                            TipUtil.showNetworkOrServerError(throwable);
                            break;
                    }
                } else {
                    TipUtil.showNetworkOrServerError(throwable);
                }
            }
        });
    }

    /**
     * Acts only when the context is an Activity and attaches the dialog to its content view. The
     * dialog's check callback calls postRequest again with the same phone and types.
     */
    private void showPcitureVerifyCodeDialog() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            PictureVerifyCodeDialog leaveMeetDialog = new PictureVerifyCodeDialog(activity, (ViewGroup) activity.findViewById(android.R.id.content));
            leaveMeetDialog.setOnCheckPictureVerifyCodeListener(() -> {
                postRequest();
            });
            leaveMeetDialog.show();
        }
    }

    public void codeSendSuccess() {
        mCountDownTimer.start();
    }

    /**
     * Cancels the countdown so no further ticks reach the views after detach, then calls onFinish
     * directly to leave the button enabled.
     */
    @Override
    protected void onDetachedFromWindow() {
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

    public void setAuthType(int auth_type) {
        this.auth_type = auth_type;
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

    public String getCode() {
        return et_auth_code.getText().toString();
    }

    /**
     * Adds rather than replaces, so each call registers one more watcher.
     */
    public void setTextChangedListener(TextWatcher waatcher) {
        et_auth_code.addTextChangedListener(waatcher);
    }

    public void setOnSmsListener(OnSmsListener onSmsListener) {
        this.onSmsListener = onSmsListener;
    }

    /**
     * getCodeType receives the bean after a successful send or a parsed 2002/2004 payload; onError
     * receives the 2002/2004 exception.
     */
    public interface OnSmsListener {

        void getCodeType(MsgCodeBean msgCodeBean);

        void onError(ApiException exception);
    }

}

/*
 * A row of three third-party login buttons that runs a social-login flow and reports the outcome
 * to the host. A tap checks that the platform app is installed (for WEIXIN and QQ), shows a shared
 * loading dialog and asks the UMLoginController singleton to authorize, with this view as the
 * callback. onComplete turns the returned map into a LoginOtherBean and gives it to startUmLogin,
 * which sends it through RegisterConfirmPresenter. A server success, or the not-registered error,
 * goes on to the OnOtherLoginListener. The context must be an Activity, because it is cast for
 * both the install check and the login.
 */
package com.evnotec.xiaomaiquan.moudle.login.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.moudle.LoginOtherBean;
import com.evnotec.xiaomaiquan.moudle.login.RegisterConfirmPresenter;
import com.evnotec.xiaomaiquan.moudle.login.UMLoginController;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.widget.dialog.LoadingDialog;
import com.evnotec.xiaomaiquan.widget.dialog.OnlySureDialog;

import java.util.Map;

public class OtherLoginView extends LinearLayout implements View.OnClickListener, UMLoginController.UMLoginCallBack
{
    private ImageView weixin_login,qq_login,weibo_login;
    /**
     * Created on the first tap and kept for the life of the view, so later taps reuse this one
     * instance; onError, onCancel and both presenter callbacks dismiss it.
     */
    private LoadingDialog loadingDialog;
    public OtherLoginView(Context context) {
        super(context);

        initView();
    }

    public OtherLoginView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OtherLoginView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        // Inflating with this as the root attaches the layout's children to this LinearLayout,
        // which is why findViewById below finds the three buttons directly on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.other_login_view_layout,this);
        weixin_login = findViewById(R.id.weixin_login);
        qq_login = findViewById(R.id.qq_login);
        weibo_login = findViewById(R.id.weibo_login);

        weixin_login.setOnClickListener(this);
        qq_login.setOnClickListener(this);
        weibo_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.weixin_login:

                // isInstall needs an Activity, so getContext() must be one. If the app is missing,
                // the tap ends with a toast and no dialog or login request.
                if (!UMShareAPI.get(getContext()).isInstall((Activity) getContext(), SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.showShortToast("检测到你未安装微信");
                }else {
                    if (loadingDialog==null){
                        loadingDialog = new LoadingDialog(getContext());
                    }
                    loadingDialog.show();

                    // The controller is a shared singleton, so this view registers itself as its
                    // callback on each tap; results arrive in onComplete, onError or onCancel.
                    UMLoginController.getInstance().login((Activity) getContext(),SHARE_MEDIA.WEIXIN).setLoginCallBack(this);
                }


                break;

            case R.id.qq_login:

                if (!UMShareAPI.get(getContext()).isInstall((Activity) getContext(), SHARE_MEDIA.QQ)) {
                    ToastUtils.showShortToast("检测到你未安装QQ");
                }else {
                    if (loadingDialog==null){
                        loadingDialog = new LoadingDialog(getContext());
                    }
                    loadingDialog.show();

                    UMLoginController.getInstance().login((Activity) getContext(),SHARE_MEDIA.QQ).setLoginCallBack(this);
                }

                break;

            // No install check runs for this button, so the dialog shows and login is requested
            // straight away.
            case R.id.weibo_login:


                if (loadingDialog==null){
                    loadingDialog = new LoadingDialog(getContext());
                }
                loadingDialog.show();

                UMLoginController.getInstance().login((Activity) getContext(),SHARE_MEDIA.SINA).setLoginCallBack(this);

                break;
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        LoginOtherBean loginOtherBean = new LoginOtherBean();
        // auth_type carries the platform code sent to the server: QQ gives 5, WEIXIN gives 2 and
        // SINA gives 1. Any other SHARE_MEDIA value leaves the field untouched.
        switch (share_media)
        {
            case QQ:
                loginOtherBean.auth_type = 5;
                break;
            case WEIXIN:
                loginOtherBean.auth_type = 2;
                break;

            case SINA:
                loginOtherBean.auth_type = 1;
                break;
        }

        loginOtherBean.access_token = map.get("accessToken");
        loginOtherBean.openid = map.get("openid");
        loginOtherBean.name = map.get("name");
        loginOtherBean.iconurl = map.get("iconurl");
        // Gender arrives as text: 男 becomes 1 and 女 becomes 2. Any other value, including a
        // missing key, leaves gender untouched, and calling equals on the literal avoids a
        // NullPointerException on null.
        String gender = map.get("gender");
        if ("男".equals(gender))
        {
            loginOtherBean.gender = 1;
        }
        if ("女".equals(gender))
        {
            loginOtherBean.gender = 2;
        }


        startUmLogin(loginOtherBean );
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        if (loadingDialog!=null)
        loadingDialog.dismiss();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        if (loadingDialog!=null)
        loadingDialog.dismiss();
    }

    private void startUmLogin(LoginOtherBean otherBean)
    {
        // A new presenter is built for each attempt, and its listener is set before loginOther
        // starts the request, so the listener is in place when the reply arrives.
        RegisterConfirmPresenter confirmPresenter = new RegisterConfirmPresenter(getContext());

        confirmPresenter.setOnRequestBackListener(new RegisterConfirmPresenter.OnRequestBackListener() {
            @Override
            public void onRequestSuccess(UserInfoBean bean) {

                if (loadingDialog!=null)
                    loadingDialog.dismiss();


                if (onOtherLoginListener!=null) {

                    onOtherLoginListener.onSuccess(bean);
                }

            }

            @Override
            public void onRequestError(ApiException exception) {

                if (loadingDialog!=null)
                    loadingDialog.dismiss();

                // Errors are handled by code. 2008 passes the platform-derived bean to onNoRegist.
                // 2011 shows a one-button dialog saying the account is restricted from logging in.
                // 1010 shows a toast suggesting another login method. Any other code only
                // dismisses the loading dialog.
                switch (exception.getCode())
                {
                    case 2008:
                        if (onOtherLoginListener!=null)
                            onOtherLoginListener.onNoRegist(otherBean);
                        break;

                    case 2011:
                        if (exception.getCode()==2011){
                            OnlySureDialog onlySureDialog = new OnlySureDialog(getContext());
                            // The confirm button only dismisses this dialog, so the user stays on
                            // the login view.
                            onlySureDialog.setTitleText("登录失败").setContentText("抱歉，该账号已被限制登录").setSureText("我知道了").setSureListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {onlySureDialog.dismiss();}
                            }).show();
                        }
                        break;


                    case 1010:
                        ToastUtils.showShortToast("授权失败，提醒用户尝试其他登录方式");
                        break;
                }

            }
        });

        confirmPresenter.loginOther(otherBean);

    }

    /**
     * Host callbacks: onNoRegist receives the bean built from the platform data when the server
     * answers 2008, and onSuccess receives the user the server returned.
     */
    public interface OnOtherLoginListener
    {
        void  onNoRegist(LoginOtherBean loginOtherBean);

        void  onSuccess(UserInfoBean userInfoBean);
    }
    private OnOtherLoginListener onOtherLoginListener;

    /**
     * Optional. With no listener set, a success or a 2008 reply still dismisses the loading dialog
     * but is otherwise dropped.
     */
    public void setOnOtherLoginListener(OnOtherLoginListener onOtherLoginListener) {
        this.onOtherLoginListener = onOtherLoginListener;
    }
}

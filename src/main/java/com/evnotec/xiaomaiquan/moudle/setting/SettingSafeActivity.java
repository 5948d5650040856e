/*
 * Shows and changes the account's QQ, WeChat and Sina bindings and the bound phone number.
 * setBindView draws each row from the userBind held in SessionManager's session. Tapping a row
 * either asks to confirm an unbind or starts a third-party login through UMLoginController. A
 * completed login becomes a LoginOtherBean for SettingPresenter.bind; after bind or unbind
 * succeeds, the session's userBind is replaced with the server's reply, the session is saved and
 * the rows are redrawn. onActivityResult forwards results to UMShareAPI and picks up a new phone
 * number from ChangeBindPhoneActivity.
 */
package com.evnotec.xiaomaiquan.moudle.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.common.entity.format.UserBind;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.simpledialog.SimpleTitleContentConfirmDialog;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.LoginOtherBean;
import com.evnotec.xiaomaiquan.moudle.login.UMLoginController;
import com.evnotec.xiaomaiquan.moudle.setting.bean.OtherBindBean;
import com.evnotec.xiaomaiquan.moudle.setting.view.BindOtherView;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

import java.util.Map;

import timber.log.Timber;

public class SettingSafeActivity extends XMLBaseActivity implements BindOtherView.OnBindListener, UMLoginController.UMLoginCallBack {

    private BindOtherView sina_bt;
    private BindOtherView wx_bt;
    private BindOtherView qq_bt;
    private RoundTextView changePhoneBt;
    private TextView phone_text;


    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingSafeActivity.class));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_setting_safe);
    }

    @Override
    protected void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        wx_bt = getView(R.id.wx_bt);
        qq_bt = getView(R.id.qq_bt);
        sina_bt = getView(R.id.sina_bt);
        changePhoneBt = getView(R.id.changePhoneBt);
        phone_text = getView(R.id.phone_text);
    }

    @Override
    protected void initLinstener() {
        qq_bt.setOnBindListener(this);
        sina_bt.setOnBindListener(this);
        wx_bt.setOnBindListener(this);
        changePhoneBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeBindPhoneActivity.start(SettingSafeActivity.this);
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setBindView();
    }

    /**
     * A row counts as bound only when its name in userBind is non-empty; a missing userInfo or
     * userBind shows all three unbound and clears the phone text. The session is read afresh on
     * each call, so calling this after setSession shows the saved values.
     */
    private void setBindView() {
        UserInfo userInfo = SessionManager.getInstance().getSession().userInfo;
        UserBind userBind = userInfo == null ? null : userInfo.userBind;
        if (userBind != null && !TextUtils.isEmpty(userBind.qqName)) {
            qq_bt.setBind(true);
            qq_bt.setContentText(userBind.qqName);
        } else {
            qq_bt.setBind(false);
            qq_bt.setContentText(null);
        }

        if (userBind != null && !TextUtils.isEmpty(userBind.wbName)) {
            sina_bt.setBind(true);
            sina_bt.setContentText(userBind.wbName);
        } else {
            sina_bt.setBind(false);
            sina_bt.setContentText(null);
        }

        if (userBind != null && !TextUtils.isEmpty(userBind.wxName)) {
            wx_bt.setBind(true);
            wx_bt.setContentText(userBind.wxName);
        } else {
            wx_bt.setBind(false);
            wx_bt.setContentText(null);
        }
        phone_text.setText(userInfo != null ? userInfo.phone : null);
    }

    /**
     * isBindDown true leads to the unbind confirmation, false to a new authorization. The auth
     * type codes here (QQ 5, WeChat 2, Sina 1) must match the ones onComplete sets for the same
     * media, since both end up sent as auth_type.
     */
    @Override
    public void onBind(boolean isBindDown, int bindType, BindOtherView otherView) {
        if (isBindDown) {
            String title = null;
            int authType;
            switch (bindType) {
                case BindOtherView.BIND_QQ:
                    authType = 5;
                    title = "QQ账号解绑";
                    break;
                case BindOtherView.BIND_WEIXN:
                    title = "微信账号解绑";
                    authType = 2;
                    break;
                case BindOtherView.BIND_SINA:
                    authType = 1;
                    title = "微博账号解绑";
                    break;
                // Returning here also keeps authType definitely assigned for the lambda below,
                // which captures it.
                default:
                    Timber.e("unknown bindType: %s", bindType);
                    return;
            }
            // The dialog is attached to the activity's content view, and only its right button,
            // the confirm-unbind action, triggers the request.
            SimpleTitleContentConfirmDialog dialog = new SimpleTitleContentConfirmDialog(this, (ViewGroup) findViewById(android.R.id.content),
                    title, "确认要解绑吗？", "取消", "确认解绑");
            dialog.setOnBtnRightClickListener(() -> unBind(authType));
            dialog.show();
        } else {
            getOtherAuth(bindType);
        }

    }

    /**
     * Each case registers this activity as the login callback on the controller returned by login,
     * so onComplete, onError or onCancel receives the outcome.
     */
    private void getOtherAuth(int bindType) {
        switch (bindType) {
            case BindOtherView.BIND_QQ:
                UMLoginController.getInstance().login(this, SHARE_MEDIA.QQ)
                        .setLoginCallBack(this);
                break;
            case BindOtherView.BIND_WEIXN:

                // WeChat is checked for installation first; when it is absent a toast is shown and
                // no login starts. QQ and Sina are launched without this check.
                if (!UMShareAPI.get(getContext()).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    ToastUtils.showShortToast("检测到你未安装微信");
                    return;
                }

                UMLoginController.getInstance().login(this, SHARE_MEDIA.WEIXIN)
                        .setLoginCallBack(this);
                break;
            case BindOtherView.BIND_SINA:
                UMLoginController.getInstance().login(this, SHARE_MEDIA.SINA)
                        .setLoginCallBack(this);
                break;
            default:
                Timber.e("unknown bindType:%s", bindType);
                break;
        }

    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        // Media other than the three cases leave auth_type unset on the new bean.
        LoginOtherBean bean = new LoginOtherBean();
        switch (share_media) {
            case QQ:
                bean.auth_type = 5;
                break;
            case WEIXIN:
                bean.auth_type = 2;
                break;
            case SINA:
                bean.auth_type = 1;
                break;
        }
        // The token, openid, name and icon are copied straight from the SDK's result map, and an
        // absent key gives null. bind then leaves out a null openid but still sends a null
        // access_token.
        bean.access_token = map.get("access_token");
        bean.openid = map.get("openid");
        bean.name = map.get("name");
        bean.iconurl = map.get("iconurl");
        String gender = map.get("gender");
        // Gender maps male to 1 and female to 2; any other value, including null, leaves gender
        // untouched.
        if ("男".equals(gender)) {
            bean.gender = 1;
        }
        if ("女".equals(gender)) {
            bean.gender = 2;
        }
        bindOrOnBind(bean);
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        // Errors and cancellations show the same authorization-failed toast and leave the rows as
        // they were.
        ToastUtils.showShortToast("授权失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        ToastUtils.showShortToast("授权失败");
    }

    /**
     * 解绑
     */
    private void unBind(int type) {
        // A fresh presenter is created per call and its listener is set after the request starts.
        // This works because the presenter posts results to the main thread, where they cannot run
        // before this method returns.
        SettingPresenter settingPresenter = new SettingPresenter(getContext());
        settingPresenter.unBind(type);
        settingPresenter.setOnRequestCallBackListener(new OnRequestCallBackListener<OtherBindBean>() {
            @Override
            public void onSuccess(OtherBindBean bindBean) {
                UserInfo userInfo = SessionManager.getInstance().getSession().userInfo;
                if (userInfo != null) {
                    // A null user_bind from the server is stored as an empty UserBind, so
                    // setBindView then shows every row unbound. If the session has no userInfo,
                    // the reply is dropped and the view is not redrawn.
                    userInfo.userBind = bindBean.user_bind == null ? new UserBind() : UserBind.valueOf(bindBean.user_bind);
                    SessionManager.getInstance().setSession(userInfo);
                    setBindView();
                }
            }

            @Override
            public void onError(Throwable why) {
                ToastUtils.showShortToast("解绑失败");
            }
        });
    }

    /**
     * 绑定
     */
    private void bindOrOnBind(LoginOtherBean bean) {
        // Mirrors unBind with the same session update and redraw, but sends the login result
        // through SettingPresenter.bind and shows its own failure toast.
        SettingPresenter settingPresenter = new SettingPresenter(getContext());
        settingPresenter.bind(bean);
        settingPresenter.setOnRequestCallBackListener(new OnRequestCallBackListener<OtherBindBean>() {
            @Override
            public void onSuccess(OtherBindBean bindBean) {
                UserInfo userInfo = SessionManager.getInstance().getSession().userInfo;
                if (userInfo != null) {
                    userInfo.userBind = bindBean.user_bind == null ? new UserBind() : UserBind.valueOf(bindBean.user_bind);
                    SessionManager.getInstance().setSession(userInfo);
                    setBindView();
                }
            }

            @Override
            public void onError(Throwable why) {
                ToastUtils.showShortToast("绑定失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to UMShareAPI, so the authorization screens opened by
        // getOtherAuth can report back through the SDK to onComplete, onError or onCancel.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // getResult decides whether this result carries a new phone number. It is called twice
        // with the same arguments, and the text changes only when it returns a non-empty value.
        if (!TextUtils.isEmpty(ChangeBindPhoneActivity.getResult(requestCode, resultCode, data))) {
            phone_text.setText(ChangeBindPhoneActivity.getResult(requestCode, resultCode, data));
        }
    }
}

/*
 * Settings screen whose single click handler dispatches by view id. It covers the meet-option
 * gender toggle, links to safety, feedback, about and blacklist pages, Glide cache clearing, and
 * logout. A gender tap updates the views at once and submits the option through SettingPresenter.
 * Success writes the server's value into the session; failure restores the views from the session.
 * meet_option holds the session value from when the screen opened, and onDestroy posts a
 * MeetScreenChangeEvent if the session value differs by then.
 */
package com.evnotec.xiaomaiquan.moudle.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.evnotec.xiaomaiquan.MainActivity;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.moudle.meet.event.MeetScreenChangeEvent;
import com.evnotec.xiaomaiquan.moudle.setting.blacklist.BlackListActivity;
import com.evnotec.xiaomaiquan.moudle.setting.feedback.FeedbackActivity;
import com.evnotec.xiaomaiquan.moudle.setting.view.SetLabView;
import com.evnotec.xiaomaiquan.moudle.setting.view.SettingGenderSelectView;
import com.evnotec.xiaomaiquan.utils.AgreementNetUtils;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.GlideCatchUtil;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.widget.dialog.KqDialogSureCancel;
import com.evnotec.xiaomaiquan.widget.dialog.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends XMLBaseActivity implements View.OnClickListener {
    private SettingPresenter settingPresenter;
    private SettingGenderSelectView boy_view, girl_view;
    private SetLabView safe_bt, feedback_bt, about_bt, clear_bt, blacklist_bt;
    private View outLogin_bt;
    private KqDialogSureCancel outLogin;
    /**
     * Snapshot taken in initData; it is never changed afterwards so onDestroy can detect a change
     * made during this visit.
     */
    private int meet_option;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        boy_view = getView(R.id.boy_view);
        girl_view = getView(R.id.girl_view);
        safe_bt = getView(R.id.safe_bt);
        feedback_bt = getView(R.id.feedback_bt);
        about_bt = getView(R.id.about_bt);
        clear_bt = getView(R.id.clear_bt);
        outLogin_bt = getView(R.id.outLogin_bt);
        blacklist_bt = getView(R.id.blacklist_bt);
    }

    @Override
    protected void initLinstener() {
        boy_view.setOnClickListener(this);
        girl_view.setOnClickListener(this);
        safe_bt.setOnClickListener(this);
        feedback_bt.setOnClickListener(this);
        about_bt.setOnClickListener(this);
        clear_bt.setOnClickListener(this);
        outLogin_bt.setOnClickListener(this);
        blacklist_bt.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        settingPresenter = new SettingPresenter(getContext());
        meet_option = SessionManager.getInstance().getSession().userInfo.meetOption;
        setMeetOption(meet_option);
        setClearSize();
    }

    private void setClearSize() {
        // The cache size is measured on Glide's photo cache directory and shown as the row's right
        // text.
        String cacheSize = GlideCatchUtil.getInstance().getCacheSize("" + Glide.getPhotoCacheDir(this).getAbsolutePath());
        clear_bt.setRightText(cacheSize);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.boy_view:
                UserInfoBean infoBean = new UserInfoBean();
                // Binary "10000000" is 128, the value setMeetOption shows as boy; the girl case's
                // "01000000" is 64.
                int option = Integer.valueOf("10000000", 2);
                // Tapping the option already stored in the session sends no request.
                if (SessionManager.getInstance().getSession().userInfo.meetOption == option) {
                    return;
                }
                infoBean.setMeet_option(option);
                submit(infoBean);
                setMeetOption(option);
                break;
            case R.id.girl_view:
                UserInfoBean infoBeans = new UserInfoBean();
                int options = Integer.valueOf("01000000", 2);
                if (SessionManager.getInstance().getSession().userInfo.meetOption == options) {
                    return;
                }
                infoBeans.setMeet_option(options);
                setMeetOption(options);
                submit(infoBeans);
                break;
            case R.id.safe_bt:
                // Repeated quick taps are dropped here; the gender views and blacklist_bt do not
                // use this check.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                SettingSafeActivity.start(getContext());
                break;
            case R.id.feedback_bt:
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                FeedbackActivity.start(getContext());
                break;
            case R.id.about_bt:
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                WebActivity.start(getContext(), AgreementNetUtils.getAboutApp());
                break;
            case R.id.clear_bt:
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                clearCache();
                break;
            case R.id.outLogin_bt:
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // Built once and reused on later logout taps.
                if (outLogin == null) {
                    outLogin = new KqDialogSureCancel(getContext()).setLeftBlack().setTitleText("确认要退出登录吗？");
                }
                outLogin.show();
                // The sure listener is replaced on each show. Confirming clears the session and
                // starts MainActivity with NEW_TASK|CLEAR_TOP; if MainActivity is already in the
                // task, the activities above it, this one included, are closed.
                outLogin.setSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        outLogin.dismiss();
                        SessionManager.getInstance().clearSession();
                        Intent intent = new Intent(SettingActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.blacklist_bt:
                BlackListActivity.start(getContext());
                break;
        }
    }

    private void clearCache() {
        LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.show();
        // The Glide disk and memory clears run in map on an io thread. The dialog is dismissed on
        // the main thread, and the size label is refreshed only on success; on error it keeps the
        // old size.
        Observable.just("").map(new Function<String, Object>() {
            @Override
            public Object apply(String s) throws Exception {
                //清除本地缓存
                GlideCatchUtil.getInstance().clearCacheDiskSelf();
                //清除内存缓存
                GlideCatchUtil.getInstance().clearCacheMemory();
                return "";
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            dialog.dismiss();
            setClearSize();
        }, throwable -> {
            dialog.dismiss();
        });
    }

    private void setMeetOption(int option) {
        // Only 128 selects boy; any other value, including 64 or 0, selects girl.
        if (option == 128) {
            boy_view.setSelected(true);
            girl_view.setSelected(false);
        } else {
            boy_view.setSelected(false);
            girl_view.setSelected(true);
        }
    }

    private void submit(final UserInfoBean infoBean) {
        // The listener is set after the request starts, and each submit replaces the previous
        // listener.
        settingPresenter.submit(infoBean);
        settingPresenter.setOnRequestCallBackListener(new OnRequestCallBackListener<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean userInfoBean) {
                ToastUtils.showShortToast("设置成功");
                UserInfo userInfo = SessionManager.getInstance().getSession().userInfo;
                // The session's UserInfo is updated in place with the server's meet_option and
                // then saved back.
                userInfo.meetOption = userInfoBean.getMeet_option();
                SessionManager.getInstance().setSession(userInfo);
            }

            @Override
            public void onError(Throwable e) {
                // Reverts the views to the session's value, which still holds the old option
                // because only the success path writes it.
                UserInfo userInfo = SessionManager.getInstance().getSession().userInfo;
                if (userInfo != null) {
                    setMeetOption(userInfo.meetOption);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Skips the comparison when the session has no user info.
        if (SessionManager.getInstance().getSession().userInfo != null) {
            // This sends one event per visit rather than one per tap, and none when the option
            // ends where it started.
            if (meet_option != SessionManager.getInstance().getSession().userInfo.meetOption) {
                MeetScreenChangeEvent event = new MeetScreenChangeEvent();
                event.isChange = true;
                EventBus.getDefault().post(event);
            }
        }
        super.onDestroy();
    }
}

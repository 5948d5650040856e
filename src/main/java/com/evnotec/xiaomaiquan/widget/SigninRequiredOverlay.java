/*
 * Covers content with a mask that swallows clicks whenever no user is signed in, and hides itself
 * once one is. Visibility is set at construction from the current session and then updated from
 * SessionChangedEvent, which EventBus delivers only while the view is attached to a window. A
 * descendant with the action view id, looked up after layout, opens the login screen when tapped.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.eventbus.SessionChangedEvent;
import com.evnotec.xiaomaiquan.moudle.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * 需要登录时的蒙版效果
 */
public class SigninRequiredOverlay extends FrameLayout {

    /**
     * Read once at class load; gates verbose logging of session events.
     */
    private static final boolean DEBUG = Debug.isDebugWidget();

    public SigninRequiredOverlay(@NonNull Context context) {
        this(context, null);
    }

    public SigninRequiredOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SigninRequiredOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    public SigninRequiredOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Null makes sync read the current session, so the initial visibility matches it before
        // any event arrives.
        sync(null);

        // 需要拦截所有的点击事件,避免在遮罩层下面的按钮被点击.
        this.setClickable(true);
        this.setFocusable(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregistration on detach, so a detached overlay gets no events and is not
        // held by the default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN_ORDERED delivers on the main thread, as sync's UiThread requirement needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onSessionChangedEvent(SessionChangedEvent event) {
        if (DEBUG) {
            Timber.v("onSessionChangedEvent event.newSession:%s", event.newSession);
        }
        sync(event.newSession);
    }

    @UiThread
    public void sync() {
        sync(null);
    }

    @UiThread
    public void sync(SessionManager.Session session) {
        if (session == null) {
            session = SessionManager.getInstance().getSession();
        }
        // A user id above zero counts as signed in; zero or negative keeps the mask shown.
        long userId = SessionManager.Session.getSessionUserId(session);
        if (userId > 0) {
            // Visibility is only set when it differs, avoiding redundant changes.
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
        } else {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 此时宽高都被算出了
        updateActionBtnView();
    }

    private void updateActionBtnView() {
        View actionView = findViewById(R.id.signin_required_overlay_action_view);
        if (actionView != null) {
            ViewUtil.onClick(actionView, 300L, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.start(getContext());
                }
            });
        }
    }

}

/*
 * Base for views that play a post, with a lifecycle driven from outside through performCreate,
 * performStart, performResume, performPause, performStop and performDestroy. Each perform call
 * checks its flag, flips it and then calls the matching protected hook, so repeated calls are
 * ignored and subclasses override the hooks. Setting a post installs a click handler that toggles
 * between resumed and paused. A manual flag, set by a pausing tap, makes later performResume calls
 * return early until the flag is cleared.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.view.ViewCompat;

import butterknife.ButterKnife;

import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;

import timber.log.Timber;

public abstract class BaseUgcView extends FrameLayout {

    protected static final boolean DEBUG = Debug.isDebugWidget();

    @Nullable
    protected UgcInfo mUgcInfo;

    public BaseUgcView(@NonNull Context context) {
        this(context, null);
    }

    public BaseUgcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    @UiThread
    public void setUgcInfo(@Nullable UgcInfo ugcInfo) {
        mUgcInfo = ugcInfo;
        onUgcInfoUpdate(ugcInfo);
    }

    /**
     * Tracks whether ButterKnife has already bound this view, so bindView() binds only once unless
     * force is true.
     */
    private boolean mBindView;

    @UiThread
    public void bindView(boolean force) {
        if (!mBindView || force) {
            mBindView = true;
            ButterKnife.bind(this);
        }
    }

    @UiThread
    public void bindView() {
        bindView(false);
    }

    @Nullable
    public UgcInfo getUgcInfo() {
        return mUgcInfo;
    }

    @CallSuper
    @UiThread
    protected void onUgcInfoUpdate(@Nullable UgcInfo ugcInfo) {
        // Every post update reinstalls the click handler, and that handler toggles playback.
        ViewUtil.onClick(this, v -> {
            togglePlayer();
        });
    }

    // 是否手动设置为非播放状态
    protected boolean mManual;

    /**
     * A pausing tap sets manual mode so that later automatic performResume calls are refused. A
     * resuming tap clears the flag first, because performResume returns early while manual mode is
     * set.
     */
    protected void togglePlayer() {
        if (isResumed()) {
            setManual();
            performPause();
        } else {
            clearManual();
            performResume();
        }
    }

    @UiThread
    public void setManual() {
        mManual = true;
    }

    @UiThread
    public void clearManual() {
        mManual = false;
    }

    public boolean isManual() {
        return mManual;
    }

    protected boolean mCreated;
    protected boolean mStarted;
    protected boolean mResumed;

    @UiThread
    public void performCreate() {
        if (mCreated) {
            Timber.e("ignore, already created");
            return;
        }
        // performCreate 时候清除 manual
        clearManual();
        mCreated = true;
        onCreate();
    }

    @CallSuper
    @UiThread
    protected void onCreate() {
    }


    @UiThread
    public void performStart() {
        if (mStarted) {
            Timber.e("ignore, already started");
            return;
        }
        mStarted = true;
        onStart();
    }

    @CallSuper
    @UiThread
    protected void onStart() {
    }

    @UiThread
    public void performResume() {
        if (mResumed) {
            Timber.v("ignore, already resume");
            return;
        }
        // Manual mode takes priority over resume requests; clearManual, a resuming tap or
        // performCreate lift it.
        if (mManual) {
            Timber.v("in manual mode");
            return;
        }
        mResumed = true;
        onResume();
    }

    public boolean isResumed() {
        return mResumed;
    }

    @CallSuper
    @UiThread
    protected void onResume() {
    }

    @UiThread
    public void performPause() {
        // Pausing checks only the resumed flag. Neither the created nor the started flag is
        // checked here, and resuming is not gated on started either.
        if (!mResumed) {
            Timber.v("ignore. not resume");
            return;
        }
        mResumed = false;
        onPause();
    }

    @CallSuper
    @UiThread
    protected void onPause() {
    }

    @UiThread
    public void performStop() {
        if (!mStarted) {
            Timber.e("ignore, not started.");
            return;
        }
        mStarted = false;
        onStop();
    }

    @CallSuper
    @UiThread
    protected void onStop() {
    }

    @UiThread
    public void performDestroy() {
        if (!mCreated) {
            Timber.e("ignore, not created.");
            return;
        }
        mCreated = false;
        onDestroy();
    }

    @CallSuper
    @UiThread
    protected void onDestroy() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for window insets to be dispatched again whenever the view joins or leaves a
        // window.
        ViewCompat.requestApplyInsets(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewCompat.requestApplyInsets(this);
    }
}

/*
 * Walks the user through a three-step usage guide, one inflated layout per step, inside the
 * ViewDialog given to showAt. Every touch that ends advances the step through toNextStepOrExit,
 * with a 500 ms debounce. Step 3 positions a Lottie animation over the anchor view's centre, and
 * the tap after it hides the dialog and records through NavManager that the guide was shown.
 * showAt must be called first, or a tap only logs an invalid step.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.manager.NavManager;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * 使用指引 view
 */
public class MeetUsageView extends FrameLayout {

    private final boolean DEBUG = Debug.isDebugWidget();

    private LayoutInflater mInflater;

    /**
     * Weak references, so the guide does not keep the anchor view or dialog from being released.
     */
    private WeakReference<View> mAnchorView;
    private WeakReference<ViewDialog> mTargetDialog;

    /**
     * -1 until showAt runs; after that it is 1, 2 or 3 for the step currently on screen.
     */
    private int mCurrentStep = -1;
    private final long MIN_ACTION_DELAY = 500;
    private long mLastActionTime;

    public MeetUsageView(Context context) {
        this(context, null);
    }

    public MeetUsageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeetUsageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    @SuppressWarnings("unused")
    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mInflater = LayoutInflater.from(context);
    }

    public void showAt(View anchorView, ViewDialog targetDialog) {
        mAnchorView = new WeakReference<>(anchorView);
        mTargetDialog = new WeakReference<>(targetDialog);

        showStep1();
    }

    private void showStep1() {
        removeAllViews();
        mInflater.inflate(R.layout.widget_meet_usage_view_step1, this, true);
        mCurrentStep = 1;
    }

    private void showStep2() {
        removeAllViews();
        mInflater.inflate(R.layout.widget_meet_usage_view_step2, this, true);
        mCurrentStep = 2;
    }

    private void showStep3() {
        // The step is set before the anchor checks, so even if the animation cannot be placed, the
        // next tap still exits.
        mCurrentStep = 3;
        final WeakReference<View> anchorViewRef = mAnchorView;
        if (anchorViewRef == null) {
            Timber.e("anchor view ref is null");
            return;
        }

        View anchorView = anchorViewRef.get();
        if (anchorView == null) {
            Timber.e("anchor view is null");
            return;
        }

        int width = anchorView.getWidth();
        int height = anchorView.getHeight();

        if (width <= 0 || height <= 0) {
            Timber.e("anchor view width or height is invalid %s,%s", width, height);
            return;
        }

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        float anchorX = location[0] + width / 2.0f;
        float anchorY = location[1] + height / 2.0f;

        // Shifts the animation so that its point at (101dp, 114dp) lands on the anchor's centre.
        // For example, an anchor at window position (300, 600) of size 120x120 at 1x density gives
        // a centre of (360, 660) and an offset of (259, 546).
        float offsetX = anchorX - DimenUtil.dp2px(101.0f);
        float offsetY = anchorY - DimenUtil.dp2px(114.0f);

        removeAllViews();
        mInflater.inflate(R.layout.widget_meet_usage_view_step3, this, true);

        LottieAnimationView lottieAnimationView = findViewById(R.id.lottie_view);
        lottieAnimationView.setTranslationX(offsetX);
        lottieAnimationView.setTranslationY(offsetY);
    }

    private void exit() {
        if (mTargetDialog != null) {
            ViewDialog viewDialog = mTargetDialog.get();
            if (viewDialog != null) {
                viewDialog.hide(false);
            }
        }
    }

    private void toNextStepOrExit() {
        long current = System.currentTimeMillis();
        // Ignores actions less than 500 ms apart, for example a second tap 300 ms after the first.
        // The first tap always passes because mLastActionTime starts at 0.
        if (current - mLastActionTime < MIN_ACTION_DELAY) {
            return;
        }

        mLastActionTime = current;
        switch (mCurrentStep) {
            case 1:
                showStep2();
                break;
            case 2:
                showStep3();
                break;
            case 3:
                exit();

                // Recorded only after the final step, so closing the dialog any other way leaves
                // the guide marked as not shown.
                NavManager.getInstance().setMeetUsageShown();
                break;
            default:
                Timber.e("invalid step :%s", mCurrentStep);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super is never called and true is always returned, so this view consumes every touch and
        // its inflated children never receive one. An UP or CANCEL event is posted to the UI
        // thread, so the step changes after this dispatch returns.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Threads.postUi(this::toNextStepOrExit);
                break;
            default:
                break;
        }
        return true;
    }
}

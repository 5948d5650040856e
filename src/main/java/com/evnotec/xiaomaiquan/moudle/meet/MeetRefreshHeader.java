/*
 * Draws the pull-to-refresh header for the meet feed: a looping Lottie animation above a white
 * prompt text, faded in as the user drags. Each onMoving call sets the header's opacity and
 * broadcasts the drag values on the default EventBus. Release starts the animation, and finish
 * stops and rewinds it. The refresh layout calls these methods, and the header keeps no state
 * beyond its views.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.evnotec.xiaomaiquan.utils.DensityUtils;

import org.greenrobot.eventbus.EventBus;

public class MeetRefreshHeader extends FrameLayout implements RefreshHeader {

    private LinearLayout mContainer;
    LottieAnimationView mLottieView;

    public MeetRefreshHeader(Context context) {
        super(context);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mLottieView = new LottieAnimationView(context);
        mLottieView.setAnimation("meet_refresh.json");
        mLottieView.setRepeatCount(LottieDrawable.INFINITE);
        // The 56dp animation box sits 20dp below the top, and the text's -15dp top margin below
        // pulls the text up over its lower edge.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dp2px(48), DensityUtils.dp2px(56));
        lp.topMargin = DensityUtils.dp2px(20);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mContainer.addView(mLottieView, lp);
        TextView textView = new TextView(context);
        textView.setIncludeFontPadding(true);
        textView.setText("下拉刷新内容");
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = -DensityUtils.dp2px(15);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mContainer.addView(textView, lp);
    }

    @Override
    public void setPrimaryColors(int ... colors) {

    }

    @NonNull
    @Override
    public View getView() {
        // The container is never added to this FrameLayout; it is the view the refresh layout
        // places and measures.
        return mContainer;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header slide down together with the content.
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        // Rewinds to the first frame so the header starts still.
        mLottieView.setProgress(0);
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

        Log.d("MeetRefresh", "onMoving isDragging:" + isDragging + " percent:" + percent + " height:" + height + " maxDragHeight:" + maxDragHeight);
        // Opacity follows drag progress: percent 0 is invisible and 0.5 is half faded.
        mContainer.setAlpha(percent);

        // A new event object is posted on every move, so subscribers can follow the header without
        // holding a reference to it.
        MeetRefreshHeaderMovingEvent event = new MeetRefreshHeaderMovingEvent();
        event.isDragging = isDragging;
        event.percent = percent;
        event.offset = offset;
        event.height = height;
        event.maxDragHeight = maxDragHeight;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        // Starts the infinitely repeating animation, which runs until onFinish cancels it.
        mLottieView.playAnimation();
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // The reset waits the same 500 ms that is returned below, so the animation keeps playing
        // until the header begins to spring back.
        mLottieView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLottieView.cancelAnimation();
                mLottieView.setProgress(0);
            }
        }, 500);
        return 500;//延迟500毫秒之后再弹回
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }
}

/*
 * Builds a network error panel entirely in code: a title, a fainter hint line and a rounded retry
 * button, stacked around the vertical middle of the screen. Tapping the button calls the retry
 * listener passed to the constructor, which is the only place the listener is set.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.ScreenUtils;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

public class NetworkErrorView extends FrameLayout {
    private IRetryListener mCallback;

    public NetworkErrorView(@NonNull Context context, IRetryListener iRetryListener) {
        super(context);
        mCallback = iRetryListener;
        initUI();
    }

    private void initUI() {
        TextView tvTitleTips = new TextView(getContext());
        tvTitleTips.setText("网络错误");
        tvTitleTips.setTextSize(18f);
        tvTitleTips.setTextColor(Color.WHITE);
        tvTitleTips.setIncludeFontPadding(false);
        LayoutParams tvTitleTipsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTitleTipsParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Each child is anchored to the bottom and offset by half the screen height. The stack is
        // therefore centered only when this view is as tall as the screen. The title's bottom edge
        // lands 50dp above the middle.
        tvTitleTipsParams.bottomMargin = ScreenUtils.getScreenHeight(getContext())/2 + DensityUtils.dp2px(50);
        addView(tvTitleTips, tvTitleTipsParams);


        TextView tvTips = new TextView(getContext());
        tvTips.setText("请检查网络连接后重试");
        tvTips.setTextSize(16f);
        tvTips.setTextColor(Color.WHITE);
        tvTips.setAlpha(0.6f);
        tvTips.setIncludeFontPadding(false);
        LayoutParams tvTipsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvTipsParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The hint's bottom edge sits 20dp above the middle, just below the title.
        tvTipsParams.bottomMargin = ScreenUtils.getScreenHeight(getContext())/2 + DensityUtils.dp2px(20);
        addView(tvTips, tvTipsParams);


        RoundTextView rtBtn = new RoundTextView(getContext());
        rtBtn.setText("重试");
        rtBtn.setTextSize(16f);
        rtBtn.setTextColor(Color.WHITE);
        rtBtn.setGravity(Gravity.CENTER);
        rtBtn.setIncludeFontPadding(false);
        rtBtn.setRadius(8);
        rtBtn.setBackgroundColor(0x1affffff);
        rtBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case a tap does nothing.
                if (mCallback != null) {
                    mCallback.retry();
                }
            }
        });
        LayoutParams paramsBtn = new LayoutParams(DensityUtils.dp2px(195), DensityUtils.dp2px(50));
        paramsBtn.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Subtracting 60dp puts the bottom of the 50dp-tall button 60dp below the middle. The
        // button then spans from 10dp to 60dp below the middle, clear of the hint.
        paramsBtn.bottomMargin = ScreenUtils.getScreenHeight(getContext())/2 - DensityUtils.dp2px(60);
        addView(rtBtn, paramsBtn);
    }

    public interface IRetryListener {
        void retry();
    }
}

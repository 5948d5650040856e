/*
 * Rounded frame that inflates a layout holding a Lottie animation and lets callers start or pause
 * it, for example as a loading state inside a button.
 */
package com.evnotec.xiaomaiquan.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.roundview.RoundFrameLayout;

public class ButtonLoading extends RoundFrameLayout {
    private LottieAnimationView mLottieAnimationView;

    public ButtonLoading(@NonNull Context context) {
        super(context);
        initView();
    }

    public ButtonLoading(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's views directly to the frame.
        LayoutInflater.from(getContext())
                .inflate(R.layout.widget_button_loading, this);
        mLottieAnimationView = findViewById(R.id.mLottieAnimationView);
    }

    /**
     * The null checks keep pause() and play() harmless if the layout lacks the animation view id.
     */
    public void pause() {
        if (mLottieAnimationView != null) {
            mLottieAnimationView.pauseAnimation();
        }
    }

    public void play() {
        if (mLottieAnimationView != null) {
            mLottieAnimationView.playAnimation();
        }
    }
}

/*
 * Holds the publish button from an inflated layout and pulses it while recording is active. play
 * creates a RefreshTimer on its first call, and each refresh scales the button from 1 to 1.2 and
 * back over RECORD_ANIM_DURATION. Later play calls resume the same timer, and pause stops it
 * without discarding it, so the timer is only ever started once per view.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.publish.util.RefreshTimer;

public class PublishRecoderView extends FrameLayout {
    private View publish_bt;
    /**
     * Null until the first play call. After that it stays set, so play can tell a first start from
     * a resume.
     */
    private RefreshTimer animationTimer;
    private static final int RECORD_ANIM_DURATION = 1000;
    public PublishRecoderView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PublishRecoderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PublishRecoderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.publish_recoder_view_layout, this, true);
        publish_bt = findViewById(R.id.publish_bt);
    }


    public void play(){
        if(animationTimer==null){
            animationTimer = new RefreshTimer();
            animationTimer.start(new RefreshTimer.TimerListener() {
                @Override
                public void onRefresh() {
                   // A new animator is built on every refresh. The timer is also passed
                   // RECORD_ANIM_DURATION, so each pulse lasts as long as that value.
                   PropertyValuesHolder scaleX= PropertyValuesHolder.ofFloat("scaleX",1f,1.2f,1f);
                   PropertyValuesHolder scaleY= PropertyValuesHolder.ofFloat("scaleY",1f,1.2f,1f);
                   ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(publish_bt,scaleX,scaleY);
                    animator.setDuration(RECORD_ANIM_DURATION);

                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }
            }, RECORD_ANIM_DURATION, 0);
        }else{
            animationTimer.resume();
        }
    }

    public void pause() {
        // Does nothing if play has never been called.
        if (animationTimer!=null) {
            animationTimer.pause();
        }
    }
}

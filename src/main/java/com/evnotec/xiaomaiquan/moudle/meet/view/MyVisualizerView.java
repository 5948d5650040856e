/*
 * Wraps a waveform visualizer and a Lottie animation in one frame inflated from a layout. Callers
 * attach it to a player's audio session, which also starts the animation and enables drawing.
 * After that, pause and start toggle the drawing, and release frees the visualizer.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.visualizerview.visualizer.WaveVisualizer;

public class MyVisualizerView extends FrameLayout {

    private WaveVisualizer visualizer;
    private LottieAnimationView mLottieAnimationView;

    public MyVisualizerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public MyVisualizerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MyVisualizerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.my_visualizer_view_layout, this);
        visualizer = findViewById(R.id.mWaveVisualizer);
        mLottieAnimationView = findViewById(R.id.mLottieAnimationView);
    }

    public void setAudioSessionId(int audioSessionId){
        // Any Throwable raised while attaching the session is printed and swallowed. A failure
        // therefore skips both the animation and start, leaving the view idle.
        try {
            visualizer.setAudioSessionId(audioSessionId);
            mLottieAnimationView.playAnimation();
            start();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void release(){
        visualizer.release();
    }

    public void pause(){
        // Here and in start, the enabled flag and the pause flag are flipped together, which keeps
        // the two in step.
        visualizer.setEnabled(false);
        visualizer.setPause(true);
    }

    public void start(){
        visualizer.setEnabled(true);
        visualizer.setPause(false);
    }
}

/*
 * A UGC item view that shows the post's text and plays its background music, keeping a visualizer
 * and a Lottie animation in step with the player and the resumed state. The constructor inflates
 * the text-classic layout and creates the audio proxy. onUgcInfoUpdate reloads the audio for a new
 * post, and onResume, onPause and onDestroy resume, pause and release it. Unlike ImageUgcView, it
 * has no video player and no loading listener.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.player.AudioPlayerProxy;
import com.evnotec.xiaomaiquan.widget.visualizer.VisualizerView;

public class TextClassicUgcView extends SimpleUgcView {

    public TextClassicUgcView(@NonNull Context context) {
        this(context, null);
    }

    public TextClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TextClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs only after the super constructor returns, so mAudioPlayer is null until here and
        // every use checks for null.
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    @Nullable
    private AudioPlayerProxy mAudioPlayer;

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setContentView(R.layout.widget_ugc_text_classic_ugc_view);

        mAudioPlayer = new AudioPlayerProxy();
    }

    @BindView(R.id.ugc_content_text)
    @Nullable
    TextView mUgcContentText;

    @Override
    protected void onUgcInfoUpdate(@Nullable UgcInfo ugcInfo) {
        super.onUgcInfoUpdate(ugcInfo);

        // Content is not trimmed here, so "  " is non-empty and the text view stays visible; only
        // null or "" hides it.
        String content = null;
        if (ugcInfo != null) {
            content = ugcInfo.content;
        }

        if (mUgcContentText != null) {
            mUgcContentText.setText(content);
            if (TextUtils.isEmpty(content)) {
                ViewUtil.setVisibilityIfChanged(mUgcContentText, View.GONE);
            } else {
                ViewUtil.setVisibilityIfChanged(mUgcContentText, View.VISIBLE);
            }
        }

        if (mVisualizerView != null) {
            mVisualizerView.stop(true);
        }

        // Re-initialises the player with true for the new post before the visualizer below reads
        // its session.
        if (mAudioPlayer != null) {
            // 换播放源，重置下状态，重新播放
            mAudioPlayer.initAudioPlayerIfNeed(getAudioUrl(), true, isResumed());
        }

        // Restarts the visualizer only while resumed, passing -1 when no audio player exists.
        if (mVisualizerView != null) {
            mVisualizerView.stop(true);
            if (isResumed()) {
                int audioSession = -1;
                if (mAudioPlayer != null) {
                    audioSession = mAudioPlayer.getAudioSession();
                }
                mVisualizerView.start(audioSession);
            }
        }

        // The animation plays or pauses to match isResumed(), so a post set while paused does not
        // start animating.
        if (mVisualizerLottieView != null) {
            if (isResumed()) {
                mVisualizerLottieView.playAnimation();
            } else {
                mVisualizerLottieView.pauseAnimation();
            }
        }
    }

    /**
     * Returns the trimmed background-music url, or null when the info, bgMusic or url is missing;
     * for example " a.mp3 " gives "a.mp3".
     */
    private String getAudioUrl() {
        UgcInfo ugcInfo = getUgcInfo();
        String audioUrl = null;
        if (ugcInfo != null && ugcInfo.bgMusic != null) {
            audioUrl = ugcInfo.bgMusic.url;
        }
        if (audioUrl != null) {
            audioUrl = audioUrl.trim();
        }
        return audioUrl;
    }

    @BindView(R.id.visualizer_lottie_view)
    @Nullable
    LottieAnimationView mVisualizerLottieView;
    @BindView(R.id.visualizer_view)
    @Nullable
    VisualizerView mVisualizerView;

    /**
     * Makes the same init call as onUgcInfoUpdate but with false, then starts the visualizer and
     * the animation without checking isResumed().
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mAudioPlayer != null) {
            mAudioPlayer.initAudioPlayerIfNeed(getAudioUrl(), false, isResumed());
        }

        if (mVisualizerView != null) {
            int audioSession = -1;
            if (mAudioPlayer != null) {
                audioSession = mAudioPlayer.getAudioSession();
            }
            mVisualizerView.start(audioSession);
        }

        if (mVisualizerLottieView != null) {
            mVisualizerLottieView.playAnimation();
        }
    }

    /**
     * The visualizer is stopped with false and the animation paused before the audio is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mVisualizerView != null) {
            mVisualizerView.stop(false);
        }

        if (mVisualizerLottieView != null) {
            mVisualizerLottieView.pauseAnimation();
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.pauseAudio();
        }
    }

    /**
     * Stops the visualizer with true before releasing the player whose session it was started
     * with.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mVisualizerView != null) {
            mVisualizerView.stop(true);
        }

        if (mVisualizerLottieView != null) {
            mVisualizerLottieView.pauseAnimation();
        }

        if (mAudioPlayer != null) {
            mAudioPlayer.releaseAudioPlayer();
        }
    }

}

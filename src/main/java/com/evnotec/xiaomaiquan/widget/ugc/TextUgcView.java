/*
 * Shows a text post with a background audio track, keeping an audio player, a visualizer fed by
 * that player's audio session and a Lottie animation in step with the host's lifecycle.
 * onUgcInfoUpdate fills the text, hands the trimmed background-music URL to the player, then
 * restarts or pauses the two visuals by isResumed(). onResume, onPause and onDestroy repeat the
 * start, pause and teardown steps. The three view fields are optional bindings, so every step
 * checks them for null first.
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

public class TextUgcView extends SimpleUgcView {

    @Nullable
    @BindView(R.id.ugc_content_text)
    TextView mUgcContentText;
    @Nullable
    @BindView(R.id.visualizer_lottie_view)
    LottieAnimationView mVisualizerLottieView;
    @Nullable
    @BindView(R.id.visualizer_view)
    VisualizerView mVisualizerView;

    /**
     * Created once in initFromAttributes and released only in onDestroy; the update and all
     * lifecycle methods share this one instance.
     */
    @Nullable
    private AudioPlayerProxy mAudioPlayer;

    public TextUgcView(@NonNull Context context) {
        this(context, null);
    }

    public TextUgcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TextUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The attribute arguments are not read; only the layout and the audio player are set up here.
     */
    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setContentView(R.layout.widget_ugc_text_ugc_view);
        mAudioPlayer = new AudioPlayerProxy();
    }

    @Override
    protected void onUgcInfoUpdate(@Nullable UgcInfo ugcInfo) {
        super.onUgcInfoUpdate(ugcInfo);

        // Content is not trimmed here: a post whose content is "  " is non-empty for
        // TextUtils.isEmpty, so the text view stays VISIBLE; only null, missing UgcInfo or ""
        // hides it with GONE.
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

        // The visualizer is stopped before the player is given the new URL; it is stopped again
        // below and restarted only when resumed.
        if (mVisualizerView != null) {
            mVisualizerView.stop(true);
        }

        if (mAudioPlayer != null) {
            // The second flag is true here and false from onResume; the URL is re-read through
            // getAudioUrl each time.
            mAudioPlayer.initAudioPlayerIfNeed(getAudioUrl(), true, isResumed());
        }

        if (mVisualizerView != null) {
            mVisualizerView.stop(true);
            if (isResumed()) {
                // -1 remains the session only when there is no player; the session is read after
                // initAudioPlayerIfNeed, so the visualizer uses the player as just set up.
                int audioSession = -1;
                if (mAudioPlayer != null) {
                    audioSession = mAudioPlayer.getAudioSession();
                }
                mVisualizerView.start(audioSession);
            }
        }

        // The animation follows the resumed state: it plays when resumed and is paused otherwise,
        // so an update while paused does not start it.
        if (mVisualizerLottieView != null) {
            if (isResumed()) {
                mVisualizerLottieView.playAnimation();
            } else {
                mVisualizerLottieView.pauseAnimation();
            }
        }
    }

    /**
     * Returns the background-music URL with surrounding whitespace trimmed, or null when there is
     * no UgcInfo, no bgMusic or no url. It reads getUgcInfo() instead of taking a parameter, so
     * onResume can call it without an argument.
     */
    private String getAudioUrl() {
        String audioUrl = null;
        UgcInfo ugcInfo = getUgcInfo();
        if (ugcInfo != null && ugcInfo.bgMusic != null) {
            audioUrl = ugcInfo.bgMusic.url;
        }
        if (audioUrl != null) {
            audioUrl = audioUrl.trim();
        }
        return audioUrl;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAudioPlayer != null) {
            mAudioPlayer.initAudioPlayerIfNeed(getAudioUrl(), false, isResumed());
        }

        // Unlike onUgcInfoUpdate, the visualizer is started here without a prior stop and without
        // checking isResumed().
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

    @Override
    protected void onPause() {
        super.onPause();
        if (mVisualizerView != null) {
            // stop(false) here, where onDestroy and onUgcInfoUpdate pass true; the player is only
            // paused, and release happens only in onDestroy.
            mVisualizerView.stop(false);
        }
        if (mVisualizerLottieView != null) {
            mVisualizerLottieView.pauseAnimation();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.pauseAudio();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVisualizerView != null) {
            mVisualizerView.stop(true);
        }
        if (mVisualizerLottieView != null) {
            mVisualizerLottieView.pauseAnimation();
        }
        // The player is released last, after both visuals have been stopped.
        if (mAudioPlayer != null) {
            mAudioPlayer.releaseAudioPlayer();
        }
    }

}

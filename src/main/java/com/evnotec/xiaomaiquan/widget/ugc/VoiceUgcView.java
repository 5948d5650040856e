/*
 * Shows a voice post with the voice ugc layout as trimmed text, an audio player, and a circle
 * visualizer that reads the player's audio session. The constructor sets the layout and creates
 * the player. Post updates and the parent's resume, pause and destroy callbacks then keep the two
 * in step. An update stops the visualizer, reinitialises the player from the current info's voice
 * URL, and restarts the visualizer only if resumed. Pause stops the visualizer and pauses the
 * audio, and destroy stops it and releases the player.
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

import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.player.AudioPlayerProxy;
import com.evnotec.xiaomaiquan.widget.visualizer.CircleVisualizerView;

public class VoiceUgcView extends SimpleUgcView {
    /**
     * This is null until initFromAttributes assigns it after super returns, so every access is
     * null-checked.
     */
    @Nullable
    private AudioPlayerProxy mAudioPlayer;

    @Nullable
    @BindView(R.id.ugc_content_text)
    TextView mUgcContentText;

    @Nullable
    @BindView(R.id.visualizer_view)
    CircleVisualizerView mVisualizerView;

    public VoiceUgcView(@NonNull Context context) {
        this(context, null);
    }

    public VoiceUgcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VoiceUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setContentView(R.layout.widget_ugc_voice_ugc_view);
        mAudioPlayer = new AudioPlayerProxy();
    }

    @Override
    protected void onUgcInfoUpdate(@Nullable UgcInfo info) {
        super.onUgcInfoUpdate(info);
        // For example, content "  ok  " is shown as "ok", while null or whitespace-only content
        // clears the text and sets the view to GONE.
        String content = (info != null && info.content != null ? info.content.trim() : null);
        if (mUgcContentText != null) {
            mUgcContentText.setText(content);
            if (TextUtils.isEmpty(content)) {
                ViewUtil.setVisibilityIfChanged(mUgcContentText, View.GONE);
            } else {
                ViewUtil.setVisibilityIfChanged(mUgcContentText, View.VISIBLE);
            }
        }

        // The visualizer is stopped before the player is reinitialised. It is restarted with the
        // player's session only while resumed.
        if (mVisualizerView != null) {
            mVisualizerView.stop(true);
        }
        if (mAudioPlayer != null) {
            // The URL comes from getUgcInfo, not from the info argument, and true is passed here
            // versus false in onResume.
            mAudioPlayer.initAudioPlayerIfNeed(getAudioUrl(), true, isResumed());
        }
        if (mVisualizerView != null) {
            mVisualizerView.stop(true);
            if (isResumed()) {
                // With no player, -1 is passed as the session.
                int audioSession = (mAudioPlayer != null ? mAudioPlayer.getAudioSession() : -1);
                mVisualizerView.start(audioSession);
            }
        }
    }

    private String getAudioUrl() {
        UgcInfo ugcInfo = getUgcInfo();
        // Null info, null voice or a null URL yields null, and any URL is trimmed before the
        // player receives it.
        String audioUrl = (ugcInfo != null && ugcInfo.voice != null ? ugcInfo.voice.url : null);
        return audioUrl != null ? audioUrl.trim() : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player is reinitialised with the current URL before the visualizer reads its
        // session.
        if (mAudioPlayer != null) {
            mAudioPlayer.initAudioPlayerIfNeed(getAudioUrl(), false, isResumed());
        }

        if (mVisualizerView != null) {
            int audioSession = (mAudioPlayer != null ? mAudioPlayer.getAudioSession() : -1);
            mVisualizerView.start(audioSession);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing keeps the player, which is released only in onDestroy.
        if (mVisualizerView != null) {
            mVisualizerView.stop(false);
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
        if (mAudioPlayer != null) {
            mAudioPlayer.releaseAudioPlayer();
        }
    }
}

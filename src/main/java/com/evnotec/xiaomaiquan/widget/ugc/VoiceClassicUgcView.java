/*
 * Shows one voice post as trimmed text content, an audio player, and a circle visualizer fed by
 * that player's audio session. Construction sets the layout and creates the player. Each new post
 * info, and each resume, pause or destroy callback from the parent, then drives the player and
 * visualizer in step. On an update the visualizer is stopped before the player is reinitialised,
 * and it is restarted only while the view is resumed. Pause stops the visualizer and pauses the
 * audio, and destroy stops the visualizer and releases the player.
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

public class VoiceClassicUgcView extends SimpleUgcView {

    /**
     * This stays null until initFromAttributes runs after the parent constructor, which is why
     * every use is guarded.
     */
    @Nullable
    private AudioPlayerProxy mAudioPlayer;

    @Nullable
    @BindView(R.id.ugc_content_text)
    TextView mUgcContentText;

    @Nullable
    @BindView(R.id.visualizer_view)
    CircleVisualizerView mVisualizerView;

    public VoiceClassicUgcView(@NonNull Context context) {
        this(context, null);
    }

    public VoiceClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VoiceClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The layout is set before the player is created, and both happen after the parent constructor
     * returns.
     */
    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setContentView(R.layout.widget_ugc_voice_classic_ugc_view);
        mAudioPlayer = new AudioPlayerProxy();
    }

    @Override
    protected void onUgcInfoUpdate(@Nullable UgcInfo info) {
        super.onUgcInfoUpdate(info);

        // Null info or null content gives null. Otherwise the text is trimmed, so "  hi " shows
        // "hi", and "   " becomes empty and hides the view.
        String content = (info != null && info.content != null ? info.content.trim() : null);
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
        if (mAudioPlayer != null) {
            // getAudioUrl reads getUgcInfo rather than the info argument, so the result depends on
            // what getUgcInfo returns at this point. The flag is true here and false from
            // onResume, and the current resumed state is passed along with it.
            mAudioPlayer.initAudioPlayerIfNeed(getAudioUrl(), true, isResumed());
        }
        if (mVisualizerView != null) {
            mVisualizerView.stop(true);
            if (isResumed()) {
                // When no player exists, the visualizer is started with session -1.
                int audioSession = (mAudioPlayer != null ? mAudioPlayer.getAudioSession() : -1);
                mVisualizerView.start(audioSession);
            }
        }
    }

    private String getAudioUrl() {
        UgcInfo ugcInfo = getUgcInfo();
        // A missing info or voice gives null, and a present URL is trimmed of surrounding
        // whitespace.
        String audioUrl = (ugcInfo != null && ugcInfo.voice != null ? ugcInfo.voice.url : null);
        return audioUrl != null ? audioUrl.trim() : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAudioPlayer != null) {
            mAudioPlayer.initAudioPlayerIfNeed(getAudioUrl(), false, isResumed());
        }

        // Unlike onUgcInfoUpdate, this starts the visualizer without checking isResumed. It runs
        // after the player is initialised, so that player's session is the one read.
        if (mVisualizerView != null) {
            int audioSession = (mAudioPlayer != null ? mAudioPlayer.getAudioSession() : -1);
            mVisualizerView.start(audioSession);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The visualizer is stopped with false here and with true on update and destroy. The
        // player is only paused, and it is released in onDestroy.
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

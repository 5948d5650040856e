/*
 * A UGC item view that shows the post's trimmed text and plays its background music and video,
 * with a spectrum visualizer and a Lottie animation running alongside. The constructor inflates
 * the layout and creates an audio proxy, plus a video proxy whose listener shows or hides the
 * loading view. onUgcInfoUpdate reloads both players for the new post, while onResume, onPause and
 * onDestroy resume, pause and release them. Each step checks isResumed() or a null field, because
 * every bound view is optional in the layout.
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
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.player.AudioPlayerProxy;
import com.evnotec.xiaomaiquan.common.player.MediaPlayerClient;
import com.evnotec.xiaomaiquan.common.player.VideoPlayerProxy;
import com.evnotec.xiaomaiquan.widget.visualizer.VisualizerView;

public class ImageUgcView extends SimpleUgcView {

    public ImageUgcView(@NonNull Context context) {
        this(context, null);
    }

    public ImageUgcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ImageUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // initFromAttributes runs only after the super constructor returns, so both players are
        // null until then and every use below checks for null.
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    @Nullable
    private AudioPlayerProxy mAudioPlayer;
    @Nullable
    private VideoPlayerProxy mVideoPlayer;

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setContentView(R.layout.widget_ugc_image_ugc_view);

        mAudioPlayer = new AudioPlayerProxy();
        // Loading shows the tiny loading view; both prepared and loading-end hide it, so the
        // spinner goes away whichever of those two callbacks arrives.
        mVideoPlayer = new VideoPlayerProxy(new MediaPlayerClient.IKQPlayerListener() {
            @Override
            public void onPrepared() {
                if (mTinyLoadingView != null) {
                    mTinyLoadingView.hide();
                }
            }

            @Override
            public void onLoading() {
                if (mTinyLoadingView != null) {
                    mTinyLoadingView.show();
                }
            }

            @Override
            public void onLoadingEnd() {
                if (mTinyLoadingView != null) {
                    mTinyLoadingView.hide();
                }
            }
        });
    }

    @BindView(R.id.ugc_content_text)
    @Nullable
    TextView mUgcContentText;

    @Override
    protected void onUgcInfoUpdate(@Nullable UgcInfo ugcInfo) {
        super.onUgcInfoUpdate(ugcInfo);

        // Text is trimmed before the empty check, so content "  " becomes "" and the text view is
        // hidden; null info or null content hides it as well.
        String content = null;
        if (ugcInfo != null) {
            content = ugcInfo.content;
            if (content != null) {
                content = content.trim();
            }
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

        // Passes true here and false from onResume for the same second argument.
        if (mAudioPlayer != null) {
            // 换播放源，重置下状态，重新播放
            mAudioPlayer.initAudioPlayerIfNeed(getAudioUrl(), true, isResumed());
        }

        if (mVideoPlayer != null) {
            // 换播放源，重置下状态，重新播放
            mVideoPlayer.initVideoPlayerIfNeed(mVideoView, getVideoUrl(), true, isResumed());
        }

        // The visualizer restarts only while resumed, and it reads the session after the audio
        // player was re-initialised above, so it attaches to the reloaded player; -1 is kept when
        // no audio player exists yet.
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

        // The animation follows the resumed state, so a post swapped in while paused stays paused.
        if (mVisualizerLottieView != null) {
            if (isResumed()) {
                mVisualizerLottieView.playAnimation();
            } else {
                mVisualizerLottieView.pauseAnimation();
            }
        }
    }

    /**
     * Returns the trimmed background-music url, or null when there is no info, no bgMusic or no
     * url; for example " a.mp3 " gives "a.mp3".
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

    /**
     * Same as getAudioUrl but reads video.url, so a post with no video yields null.
     */
    private String getVideoUrl() {
        UgcInfo ugcInfo = getUgcInfo();
        String videoUrl = null;
        if (ugcInfo != null && ugcInfo.video != null) {
            videoUrl = ugcInfo.video.url;
        }
        if (videoUrl != null) {
            videoUrl = videoUrl.trim();
        }
        return videoUrl;
    }

    @BindView(R.id.visualizer_lottie_view)
    @Nullable
    LottieAnimationView mVisualizerLottieView;
    @BindView(R.id.visualizer_view)
    @Nullable
    VisualizerView mVisualizerView;

    @BindView(R.id.video_view)
    @Nullable
    TXCloudVideoView mVideoView;

    /**
     * Calls the same init methods as onUgcInfoUpdate, but with false in place of true, then starts
     * the visualizer and the animation without checking isResumed().
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mAudioPlayer != null) {
            mAudioPlayer.initAudioPlayerIfNeed(getAudioUrl(), false, isResumed());
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.initVideoPlayerIfNeed(mVideoView, getVideoUrl(), false, isResumed());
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
     * The visualizer and animation stop before the players pause; stop(false) here differs from
     * the stop(true) used on update and destroy.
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

        if (mVideoPlayer != null){
            mVideoPlayer.pauseVideo();
        }
    }

    /**
     * Stops the visualizer, which was started with the audio player's session, before both players
     * are released; the Lottie view is only paused.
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

        if (mVideoPlayer != null) {
            mVideoPlayer.releaseVideoPlayer();
        }
    }

}

/*
 * Plays a post as background music over an image-style layout, with an optional video view, a
 * text, a visualizer view and a Lottie animation. The audio and video proxies are created once,
 * during construction. Each post update and each resume passes them the trimmed URLs of the
 * current post, and the visualizer is attached to the audio session. Pausing stops the visualizer
 * and the animation and pauses both players, while destroy releases the players. State changes
 * arrive through the perform methods of BaseUgcView, including the tap toggle.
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

/**
 * 【背景音乐】默认图片
 * <pre>
 * <com.evnotec.xiaomaiquan.widget.ugc.ImageClassicUgcView
 *    android:layout_width="match_parent"
 *    android:layout_height="wrap_content"/>
 * </pre>
 */
public class ImageClassicUgcView extends SimpleUgcView {

    @BindView(R.id.video_view)
    @Nullable
    TXCloudVideoView mVideoView;

    @BindView(R.id.ugc_content_text)
    @Nullable
    TextView mUgcContentText;

    @BindView(R.id.visualizer_view)
    @Nullable
    VisualizerView mVisualizerView;

    @BindView(R.id.visualizer_lottie_view)
    @Nullable
    LottieAnimationView mVisualizerLottieView;

    /**
     * Created once during construction and kept for the life of the view; onDestroy releases the
     * player but keeps the proxy.
     */
    @Nullable
    private AudioPlayerProxy mAudioPlayer;

    @Nullable
    private VideoPlayerProxy mVideoPlayer;

    public ImageClassicUgcView(@NonNull Context context) {
        this(context, null);
    }

    public ImageClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ImageClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setContentView(R.layout.widget_ugc_image_classic_ugc_view);

        mAudioPlayer = new AudioPlayerProxy();

        // This listener only drives the loading indicator: it is shown while the video loads and
        // hidden once the video is prepared or loading ends.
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

    @Override
    protected void onUgcInfoUpdate(@Nullable UgcInfo ugcInfo) {
        super.onUgcInfoUpdate(ugcInfo);

        String content = null;
        if (ugcInfo != null) {
            content = ugcInfo.content;
            // Trimmed so that text made only of whitespace counts as empty and hides the text
            // view.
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

        if (mAudioPlayer != null) {
            // Called even when the post has no music, in which case the URL passed is null.
            mAudioPlayer.initAudioPlayerIfNeed(getAudioUrl(), true, isResumed());
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.initVideoPlayerIfNeed(mVideoView, getVideoUrl(), true, isResumed());
        }
        // The visualizer is stopped on every update and restarted only while the view is resumed,
        // using the audio session from the player setup above.
        if (mVisualizerView != null) {
            mVisualizerView.stop(true);

            if (isResumed()) {
                // -1 is passed when there is no audio player to take a session from.
                int audioSession = -1;
                if (mAudioPlayer != null) {
                    audioSession = mAudioPlayer.getAudioSession();
                }
                mVisualizerView.start(audioSession);
            }
        }

        if (mVisualizerLottieView != null) {
            // Keeps the animation in step with the resumed state after the post changes.
            if (isResumed()) {
                mVisualizerLottieView.playAnimation();
            } else {
                mVisualizerLottieView.pauseAnimation();
            }
        }
    }

    /**
     * Returns the trimmed background-music URL of the current post. It returns null when there is
     * no post, no music or no URL.
     */
    private String getAudioUrl() {
        String audioUrl = null;

        UgcInfo ugcInfo = getUgcInfo();
        if (ugcInfo != null) {
            if (ugcInfo.bgMusic != null) {
                audioUrl = ugcInfo.bgMusic.url;
                if (audioUrl != null) {
                    audioUrl = audioUrl.trim();
                }
            }
        }

        return audioUrl;
    }

    /**
     * Follows the same rules as getAudioUrl, but for the video URL.
     */
    private String getVideoUrl() {
        String playUrl = null;

        UgcInfo ugcInfo = getUgcInfo();
        if (ugcInfo != null) {
            if (ugcInfo.video != null) {
                playUrl = ugcInfo.video.url;
                if (playUrl != null) {
                    playUrl = playUrl.trim();
                }
            }
        }

        return playUrl;
    }

    @Override
    protected void onResume() {
        // BaseUgcView sets mResumed before calling this hook, so isResumed() is true in the calls
        // below.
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

    @Override
    protected void onPause() {
        super.onPause();

        if (mVisualizerView != null) {
            // Pausing stops the visualizer with false, while destroy and post updates pass true.
            mVisualizerView.stop(false);
        }

        if (mVisualizerLottieView != null) {
            mVisualizerLottieView.pauseAnimation();
        }

        // The players are only paused here; releasing them happens in onDestroy.
        if (mAudioPlayer != null) {
            mAudioPlayer.pauseAudio();
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.pauseVideo();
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

        if (mAudioPlayer != null) {
            // A later performCreate followed by a resume reuses these same proxy objects and calls
            // initAudioPlayerIfNeed on them again.
            mAudioPlayer.releaseAudioPlayer();
        }

        if (mVideoPlayer != null) {
            mVideoPlayer.releaseVideoPlayer();
        }
    }
}

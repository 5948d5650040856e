/*
 * Plays one video URI in an endless loop through an ExoPlayer that renders into a TextureView
 * child, and sizes itself and that child to the video's aspect ratio. The inner LocalVideoPlayer
 * ties the ExoPlayer to the align lifecycle: onAlignCreate builds it and its listeners,
 * onAlignResume carries out a queued play request, onAlignPause pauses, and onAlignDestroy
 * releases it. doPlay queues a request in mPendingPlaying when there is no URI, no player or no
 * resumed state, so play() may be called at any time. Video size reported by ExoPlayer goes to
 * setVideoSize, which triggers onMeasure. State changes are posted to the UI thread for the
 * listener and start or stop the progress ticker.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.math.MathUtils;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.common.player.RealLifecycleRecyclerViewMediaPlayersManager;
import com.evnotec.xiaomaiquan.utils.OkHttpClientUtil;

import timber.log.Timber;

public class RealLifecycleLocalVideoPlayerView extends RealLifecycleLocalPlayer {

    private static final boolean DEBUG = Debug.isDebugWidget();

    private TextureView mTextureView;
    private int mVideoWidth;
    private int mVideoHeight;

    public RealLifecycleLocalVideoPlayerView(Context context) {
        this(context, null);
    }

    public RealLifecycleLocalVideoPlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealLifecycleLocalVideoPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RealLifecycleLocalVideoPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs after the super constructor, so mTextureView is still null during any measuring
        // done there, which is why onMeasure checks it for null.
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The TextureView fills the parent and is centered. onMeasure later overwrites its width
        // and height so the video keeps its ratio inside the view.
        mTextureView = new TextureView(context);
        {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            mTextureView.setLayoutParams(layoutParams);
        }
        // The view is handed to the player before it exists; doPlay attaches it again once a
        // player has been prepared.
        getVideoPlayer().setTextureView(mTextureView);
        addView(mTextureView);
    }

    @NonNull
    @Override
    protected LocalPlayerImpl createLocalPlayerImpl(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new LocalVideoPlayer();
    }

    public LocalVideoPlayer getVideoPlayer() {
        // Casts mLocalPlayer, so it assumes that field holds a LocalVideoPlayer such as
        // createLocalPlayerImpl returns.
        return (LocalVideoPlayer) mLocalPlayer;
    }

    public void setVideoUri(Uri videoUri) {
        getVideoPlayer().setVideoUri(videoUri);
    }

    /**
     * 视频宽高，用于 onMeasure 时调整自身与 mTextureView 的宽高
     *
     * @param width
     * @param height
     */
    @UiThread
    public void setVideoSize(int width, int height) {
        // Layout is requested only on a real change, so repeated size callbacks with the same
        // values cost nothing.
        if (this.mVideoWidth != width || this.mVideoHeight != height) {
            this.mVideoWidth = width;
            this.mVideoHeight = height;
            requestLayout();
        }
    }

    public void reversePlayOrPause() {
        // A buffering player that is set to play counts as playing here, so the toggle pauses it
        // instead of issuing a second play.
        if (isPlayingOrWillPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        getVideoPlayer().doPlay();
    }

    public void pause() {
        getVideoPlayer().doPause();
    }

    public boolean isPlaying() {
        return getVideoPlayer().isPlaying();
    }

    public boolean isPlayingOrWillPlaying() {
        return getVideoPlayer().isPlayingOrWillPlaying();
    }

    private OnPlayStateChangedListener mOnPlayStateChangedListener;

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener onPlayStateChangedListener) {
        this.mOnPlayStateChangedListener = onPlayStateChangedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The video's own size is used only when both dimensions are AT_MOST and a size is known.
        // Example: widthSize 1000 and a 1920x1080 video give minWidth max(minimum, 250),
        // expectWidth 450, w clamped to 450 and h 450*1080/1920 = 253.125, measured as 450x253
        // exactly. heightSize is not consulted.
        if (widthMode == MeasureSpec.AT_MOST
                && heightMode == MeasureSpec.AT_MOST
                && mVideoWidth > 0 && mVideoHeight > 0 && widthSize > 0) {
            float maxWidth = widthSize;
            float minWidth = Math.max(getMinimumWidth(), maxWidth * 0.25f);
            float expectWidth = Math.max(minWidth, maxWidth * 0.45f);
            if (mVideoWidth > mVideoHeight) { // 以视频宽为基准，调整高度
                float w = MathUtils.clamp(mVideoWidth, minWidth, expectWidth);
                float h = w * mVideoHeight / mVideoWidth;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) w, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) h, MeasureSpec.EXACTLY);
            } else { // 以视频高为基准，调整宽度
                // The height is clamped with the width-derived bounds, so a 720x1280 video at
                // widthSize 1000 gets h 450 and w 450*720/1280, which is measured as 253.
                float h = MathUtils.clamp(mVideoHeight, minWidth, expectWidth);
                float w = h * mVideoWidth / mVideoHeight;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) w, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) h, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Fits the texture inside the measured box without distortion. Example: a 1000x500 box
        // with a 1080x1920 video gives h 1777.7 > 500, so h is 500 and w is (int)(500*1080/1920) =
        // 281, and the centered gravity leaves bars at the sides.
        if (mTextureView != null && width > 0 && height > 0 && mVideoWidth > 0 && mVideoHeight > 0) {
            // 根据给定的 widthSize, heightSize 和给定视频的宽高比，计算 mTextureView 的最终实际宽高
            // 需要考虑合适以不变形的方式全部完整显示出来，若因宽高比换算后多余的部分应该使用黑边或高斯模糊的方式进行弥补
            float w = width;
            float h = w * mVideoHeight / mVideoWidth;
            if (h > height) {
                h = height;
                w = (int) (h * mVideoWidth / mVideoHeight);
            }
            mTextureView.getLayoutParams().width = (int) w;
            mTextureView.getLayoutParams().height = (int) h;
            // Measures again with the final size, so the children are measured with the texture
            // layout params just changed and not the ones used in the first pass.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            return;
        }

        // no change
    }

    /**
     * Owns the ExoPlayer for one view. It implements AutoOncePlayer so outside code can start or
     * stop it through doPlay and doPause.
     */
    private class LocalVideoPlayer extends LocalPlayerImpl implements RealLifecycleRecyclerViewMediaPlayersManager.AutoOncePlayer {
        /**
         * Started only while truly playing and stopped otherwise by the state listener. Each tick
         * reports position and duration to the outer listener.
         */
        private final TimerTink mTimerTink = new TimerTink(RealLifecycleLocalVideoPlayerView.this) {
            @Override
            public void onTink() {
                if (mPlayer != null && isPlaying()) {
                    long currentPosition = mPlayer.getCurrentPosition();
                    long duration = mPlayer.getDuration();
                    if (DEBUG) {
                        Timber.v("onTink progress [%s/%s]", currentPosition, duration);
                    }

                    // ExoPlayer reports C.TIME_UNSET (negative) while the duration is unknown.
                    // Raising duration to the position keeps the delayMS <= durationMS rule of the
                    // listener interface.
                    if (duration < currentPosition) {
                        duration = currentPosition;
                    }
                    if (mOnPlayStateChangedListener != null) {
                        mOnPlayStateChangedListener.onPlayProgressChanged(currentPosition, duration);
                    }
                }
            }
        };

        private Uri mVideoUri;
        /**
         * Same TextureView object as the outer field, set through setTextureView.
         */
        private TextureView mTextureView;
        @Nullable
        private SimpleExoPlayer mPlayer;
        // 是否有待执行的播放请求
        private boolean mPendingPlaying;

        public void setVideoUri(Uri videoUri) {
            this.mVideoUri = videoUri;
        }

        public void setTextureView(TextureView textureView) {
            this.mTextureView = textureView;
            if (mPlayer != null) {
                mPlayer.setVideoTextureView(mTextureView);
            }
        }

        @Override
        public void onAlignCreate() {
            super.onAlignCreate();
            // A second create would leak the existing player, so it is logged and the existing
            // player is kept.
            if (mPlayer != null) {
                Timber.e(new IllegalAccessError("onAlignCreate error, mPlayer is not null"));
                return;
            }
            mPlayer = ExoPlayerFactory.newSimpleInstance(ContextUtil.getContext());
            mPlayer.addListener(new Player.EventListener() {

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (DEBUG) {
                        Timber.v("onPlayerStateChanged playWhenReady:%s, playbackState:%s", playWhenReady, playbackState);
                    }
                    // The listener and the timer are touched only on the UI thread. Buffering
                    // counts as isPlayingOrBuffering but not isPlaying, so the timer stops while
                    // buffering.
                    Threads.runOnUi(() -> {
                        boolean isPlaying = playWhenReady && playbackState == Player.STATE_READY;
                        boolean isPlayingOrBuffering = playWhenReady && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING);
                        boolean isPlayingEnd = playWhenReady && playbackState == Player.STATE_ENDED;

                        if (mOnPlayStateChangedListener != null) {
                            mOnPlayStateChangedListener.onPlayStateChanged(isPlaying, isPlayingOrBuffering, isPlayingEnd, playWhenReady, playbackState);
                        }

                        if (isPlaying) {
                            mTimerTink.start();
                        } else {
                            mTimerTink.stop();
                        }
                    });
                }
            });
            mPlayer.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    // Zero sizes are ignored, so the last known video size stays in effect for
                    // measuring.
                    if (width > 0 && height > 0) {
                        setVideoSize(width, height);
                    }
                }
            });
        }

        @Override
        public void onAlignResume() {
            super.onAlignResume();
            // Only a request still queued in mPendingPlaying is carried out. Because doPause
            // clears it, a video that was playing before onAlignPause is not restarted here.
            if (mPendingPlaying) {
                doPlay();
            }
        }

        @Override
        public void onAlignPause() {
            super.onAlignPause();
            doPause();
        }

        @Override
        public void onAlignDestroy() {
            super.onAlignDestroy();
            // stop(true) resets the player before the surface is detached and the player released.
            // Nulling the field makes later doPlay and doPause calls no-ops and lets onAlignCreate
            // build a fresh player.
            if (mPlayer != null) {
                mPlayer.stop(true);
                if (mTextureView != null) {
                    mPlayer.clearVideoTextureView(mTextureView);
                }
                mPlayer.release();
                mPlayer = null;
            }
        }

        private void doPlay() {
            // Set first so that every early return below leaves the request queued for the next
            // onAlignResume. A null URI stays queued too and is logged again on each retry.
            mPendingPlaying = true;
            if (mVideoUri == null) {
                Timber.e("doPlay ignore. mVideoUri is null, mPendingPlaying:%s", mPendingPlaying);
                return;
            }

            if (mPlayer == null || !isAlignResumed()) {
                Timber.v("doPlay fallback mPendingPlaying:%s", mPendingPlaying);
                return;
            }

            // DefaultDataSourceFactory reads local file, asset and content URIs itself and hands
            // http(s) URIs to the OkHttp factory. "local" is the user agent string.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ContextUtil.getContext(), new OkHttpDataSourceFactory(OkHttpClientUtil.createDefaultOkHttpClient(), "local"));
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mVideoUri);
            LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource);
            // prepare(MediaSource) resets the position, so each successful play, including one
            // after a pause, starts the video from its beginning. LoopingMediaSource repeats it
            // without end.
            mPlayer.prepare(loopingMediaSource);
            if (mTextureView != null) {
                mPlayer.setVideoTextureView(mTextureView);
            }
            mPlayer.setPlayWhenReady(true);
            mPendingPlaying = false;
        }

        private void doPause() {
            // Cleared even when there is no player, so a queued play is cancelled by a pause.
            mPendingPlaying = false;
            if (mPlayer == null) {
                Timber.e("doPause ignore. mPlayer is null, mPendingPlaying:%s", mPendingPlaying);
                return;
            }
            // Changes playWhenReady only when it is set, which avoids a redundant state change and
            // callback.
            if (mPlayer.getPlayWhenReady()) {
                mPlayer.setPlayWhenReady(false);
            }
        }

        public boolean isPlaying() {
            return mPlayer != null
                    && mPlayer.getPlaybackState() == Player.STATE_READY
                    && mPlayer.getPlayWhenReady();
        }

        /**
         * Differs from isPlaying by also counting STATE_BUFFERING as playing when playWhenReady is
         * set.
         */
        public boolean isPlayingOrWillPlaying() {
            if (mPlayer != null) {
                int playbackState = mPlayer.getPlaybackState();
                if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
                    return mPlayer.getPlayWhenReady();
                }
            }
            return false;
        }

        @Override
        public void startAutoOncePlaying() {
            doPlay();
        }

        @Override
        public void stopAutoOncePlaying() {
            doPause();
        }

    }

    /**
     * Callbacks from LocalVideoPlayer arrive on the UI thread, posted through Threads.runOnUi or
     * sent from the ticker.
     */
    public static interface OnPlayStateChangedListener {

        // delayMS <= durationMS
        void onPlayProgressChanged(long delayMS, long durationMS);

        /**
         * Fired for every ExoPlayer state change. isPlayingEnd is true only for STATE_ENDED while
         * playWhenReady is still set.
         */
        void onPlayStateChanged(boolean isPlaying, boolean isPlayingOrBuffering, boolean isPlayingEnd, boolean playWhenReady, int playbackState);
    }

}

/*
 * Plays one audio Uri through an ExoPlayer that follows the align lifecycle of the base list-item
 * player. The inner LocalAudioPlayer creates the player on align-create, starts playback on resume
 * only if a play request is pending, pauses on align-pause and releases the player on
 * align-destroy. A play request made before the player exists or before resume is kept in a
 * pending flag until it can run. Player state changes are posted to the UI thread, where they
 * notify an optional listener and start or stop a tick timer that reports position and duration.
 * When the width is AT_MOST, measuring widens the view in proportion to the set voice duration.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.math.MathUtils;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.common.player.RealLifecycleRecyclerViewMediaPlayersManager;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.utils.OkHttpClientUtil;

import timber.log.Timber;

public class RealLifecycleLocalAudioPlayerView extends RealLifecycleLocalPlayer {

    private static final boolean DEBUG = Debug.isDebugWidget();

    public RealLifecycleLocalAudioPlayerView(Context context) {
        this(context, null);
    }

    public RealLifecycleLocalAudioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RealLifecycleLocalAudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RealLifecycleLocalAudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs after the base constructor, which has already installed the LocalAudioPlayer
        // through the createLocalPlayerImpl override below.
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    @Override
    protected LocalPlayerImpl createLocalPlayerImpl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Called from the base constructor, so this runs before this class's own fields are
        // assigned; the result becomes mLocalPlayer.
        return new LocalAudioPlayer();
    }

    public LocalAudioPlayer getAudioPlayer() {
        // The cast holds as long as createLocalPlayerImpl keeps returning a LocalAudioPlayer.
        return (LocalAudioPlayer) mLocalPlayer;
    }

    public void setAudioUri(Uri uri) {
        // Only stores the Uri; it takes effect at the next doPlay, which builds a new media source
        // from it.
        getAudioPlayer().setAudioUri(uri);
    }

    public class LocalAudioPlayer extends LocalPlayerImpl implements RealLifecycleRecyclerViewMediaPlayersManager.AutoOncePlayer {
        private Uri mAudioUri;
        /**
         * Set by every doPlay and cleared only once playback actually starts or doPause runs, so
         * an early play request is replayed by onAlignResume.
         */
        private boolean mPendingPlaying;

        @Nullable
        private SimpleExoPlayer mPlayer;

        private LocalAudioPlayer() {
        }

        public void setAudioUri(Uri uri) {
            mAudioUri = uri;
        }

        @Override
        public void onAlignCreate() {
            super.onAlignCreate();

            // A second create without a destroy logs and keeps the existing player instead of
            // building another one.
            if (mPlayer != null) {
                Timber.e(new IllegalAccessError("onAlignCreate error, mPlayer is not null"));
                return;
            }
            mPlayer = ExoPlayerFactory.newSimpleInstance(ContextUtil.getContext());
            mPlayer.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
                    if (DEBUG) {
                        Timber.v("onPlayerStateChanged playWhenReady:%s, playbackState:%s", playWhenReady, playbackState);
                    }
                    // Posted so the listener and the timer are only touched on the UI thread.
                    Threads.runOnUi(() -> {
                        // Example: playWhenReady true with STATE_BUFFERING gives isPlaying false
                        // and isPlayingOrBuffering true, so the timer stops while buffering.
                        boolean isPlaying = playWhenReady && playbackState == Player.STATE_READY;
                        boolean isPlayingOrBuffering = playWhenReady && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING);
                        boolean isEnded = playWhenReady && playbackState == Player.STATE_ENDED;
                        if (mOnPlayStateChangedListener != null) {
                            mOnPlayStateChangedListener.onPlayStateChanged(isPlaying, isPlayingOrBuffering, isEnded, playWhenReady, playbackState);
                        }
                        if (isPlaying) {
                            mTimerTink.start();
                        } else {
                            mTimerTink.stop();
                        }
                    });
                }
            });
        }

        @Override
        public void onAlignResume() {
            super.onAlignResume();
            // Replays a play that was requested while paused or before the player existed.
            if (mPendingPlaying) {
                doPlay();
            }
        }

        @Override
        public void onAlignPause() {
            super.onAlignPause();
            // doPause clears the pending flag, so audio paused here does not restart by itself on
            // the next resume.
            doPause();
        }

        @Override
        public void onAlignDestroy() {
            super.onAlignDestroy();
            if (mPlayer != null) {
                // stop(true) resets the player and drops its media source before release; nulling
                // the field makes doPlay, doPause and isPlaying treat the player as absent.
                mPlayer.stop(true);
                mPlayer.release();
                mPlayer = null;
            }
        }

        private void doPlay() {
            // Set first so that either early return below leaves the request pending.
            mPendingPlaying = true;
            if (mAudioUri == null) {
                Timber.e("doPlay ignore. mAudioUri is null, mPendingPlaying:%s", mPendingPlaying);
                return;
            }
            // Without a player, or while not resumed, the request waits for onAlignResume.
            if (mPlayer == null || !isAlignResumed()) {
                Timber.v("doPlay fallback mPendingPlaying:%s", mPendingPlaying);
                return;
            }

            // DefaultDataSourceFactory reads local schemes itself and hands http(s) to the OkHttp
            // source. Each call prepares a fresh source, so playing after a pause starts the audio
            // again from the beginning.
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(ContextUtil.getContext(),
                    new OkHttpDataSourceFactory(OkHttpClientUtil.createDefaultOkHttpClient(), "local"));
            MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mAudioUri);

            mPlayer.prepare(videoSource);
            mPlayer.setPlayWhenReady(true);
            // Cleared only after playback has been started.
            mPendingPlaying = false;
        }

        private void doPause() {
            // Cleared before the null check, so a pause cancels a pending play even when there is
            // no player.
            mPendingPlaying = false;
            if (mPlayer == null) {
                Timber.e("doPause ignore. mPlayer is null, mPendingPlaying:%s", mPendingPlaying);
                return;
            }
            // Pauses but keeps the prepared source.
            if (mPlayer.getPlayWhenReady()) {
                mPlayer.setPlayWhenReady(false);
            }
        }

        public boolean isPlaying() {
            // Buffering does not count as playing here.
            return mPlayer != null && mPlayer.getPlaybackState() == Player.STATE_READY && mPlayer.getPlayWhenReady();
        }

        /**
         * Unlike isPlaying, this also returns true while buffering with playWhenReady set.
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

        /**
         * Started and stopped only from the state listener, which starts it in the playing state.
         */
        private final TimerTink mTimerTink = new TimerTink(RealLifecycleLocalAudioPlayerView.this) {
            @Override
            public void onTink() {
                // Re-checked because a tick can arrive after the player was paused or released.
                if (mPlayer != null && LocalAudioPlayer.this.isPlaying()) {
                    long progress = mPlayer.getCurrentPosition();
                    long duration = mPlayer.getDuration();
                    if (DEBUG) {
                        Timber.v("onTink progress [%s/%s]", progress, duration);
                    }
                    // An unknown duration is reported as a negative value; raising it to the
                    // position keeps progress at most duration, for example 5000 over a negative
                    // duration is sent as 5000 over 5000.
                    if (duration < progress) {
                        duration = progress;
                    }
                    if (mOnPlayStateChangedListener != null) {
                        mOnPlayStateChangedListener.onPlayProgressChanged(progress, duration);
                    }
                }
            }
        };
    }

    /**
     * Optional; while null, neither state nor progress is reported.
     */
    private OnPlayStateChangedListener mOnPlayStateChangedListener;

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener onPlayStateChangedListener) {
        mOnPlayStateChangedListener = onPlayStateChangedListener;
    }

    public interface OnPlayStateChangedListener {
        void onPlayStateChanged(boolean isPlaying, boolean isPlayingOrBuffering, boolean isEnded, boolean playWhenReady, int playbackState);

        void onPlayProgressChanged(long progress, long duration);
    }

    /**
     * Uses isPlayingOrWillPlaying so that a buffering player is paused rather than prepared again.
     */
    public void reversePlayOrPause() {
        if (isPlayingOrWillPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        getAudioPlayer().doPlay();
    }

    public void pause() {
        getAudioPlayer().doPause();
    }

    public boolean isPlaying() {
        return getAudioPlayer().isPlaying();
    }


    public boolean isPlayingOrWillPlaying() {
        return getAudioPlayer().isPlayingOrWillPlaying();
    }

    /**
     * Only used to size the view when it is measured; playback ignores it.
     */
    private long mDurationMs;

    public void setDuration(long durationMs) {
        // Layout is requested only when the value changes.
        if (mDurationMs != durationMs) {
            mDurationMs = durationMs;

            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY and UNSPECIFIED widths pass through unchanged; only AT_MOST is scaled, and only
        // when a positive minimum width is set and there is room above it.
        if (specWidthMode == MeasureSpec.AT_MOST) {
            int minimumWidth = getMinimumWidth();
            if (minimumWidth > 0) {
                if (specWidthSize > minimumWidth) {
                    // width grows linearly with the voice duration between the min and max durations
                    long maxDuration = IMConstant.MESSAGE_VOICE_MAX_DURATION;
                    long minDuration = IMConstant.MESSAGE_VOICE_MIN_DURATION;
                    long duration = mDurationMs;
                    duration = MathUtils.clamp(duration, minDuration, maxDuration);
                    // With a minimum of 1000 ms and a maximum of 61000 ms, a 31000 ms voice gives
                    // ratio 0.5, so the width is the minimum plus half of the room up to the spec
                    // size.
                    float ratio = (duration - minDuration) * 1f / (maxDuration - minDuration);
                    float widthFloat = minimumWidth + (specWidthSize - minimumWidth) * ratio;
                    int width = (int) widthFloat;
                    // Keeps the rounded width between the minimum and the spec size.
                    width = MathUtils.clamp(width, minimumWidth, specWidthSize);
                    // EXACTLY makes the parent measure at this computed width.
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}

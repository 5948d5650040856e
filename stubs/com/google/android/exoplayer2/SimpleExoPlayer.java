// Plain stand-in for ExoPlayer 2.10/2.11 (a media player that can't be had here): plays no sound and draws nothing.
// A prepared source becomes ready once its media can be opened (local files, assets and content
// URIs are checked; http media is taken as given) and then plays on the clock for its length:
// WAV/MP3 length is read from the data, other media last standin.media.duration.ms. Listeners
// are called on the main looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.media.SilentAudio;

public class SimpleExoPlayer implements Player {

    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> mListeners = new CopyOnWriteArrayList<>();
    private final Runnable mEnd = this::onEnd;
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private int mRepeatMode = REPEAT_MODE_OFF;
    private boolean mLoopingSource;
    private long mDurationMs = TIME_UNSET;
    private long mPositionMs;
    private long mClockStart;
    private float mVolume = 1f;
    private int mPrepareGeneration;

    SimpleExoPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    public void addListener(Player.EventListener listener) {
        mListeners.add(listener);
    }

    /** No video is decoded here, so no size is ever reported. */
    public void addVideoListener(VideoListener listener) {
    }

    /**
     * This stub ignores the view, whereas ExoPlayer renders decoded video frames onto the
     * TextureView it is given.
     */
    public void setVideoTextureView(TextureView textureView) {
    }

    /**
     * This is a no-op here as well, whereas ExoPlayer detaches the view when it is the one
     * currently set.
     */
    public void clearVideoTextureView(TextureView textureView) {
    }

    public void prepare(MediaSource source) {
        int generation = ++mPrepareGeneration;
        mHandler.removeCallbacks(mEnd);
        mLoopingSource = source instanceof LoopingMediaSource;
        mPositionMs = 0;
        mDurationMs = TIME_UNSET;
        setState(STATE_BUFFERING);
        List<Uri> uris = new ArrayList<>(source.standInUris());
        mHandler.post(() -> {
            if (generation != mPrepareGeneration) {
                return;
            }
            long total = 0;
            try {
                for (Uri uri : uris) {
                    total += lengthMs(uri);
                }
            } catch (IOException e) {
                mState = STATE_IDLE;
                ExoPlaybackException error = new ExoPlaybackException("Source error: " + e.getMessage(), e);
                for (Player.EventListener listener : mListeners) {
                    listener.onPlayerError(error);
                }
                notifyState();
                return;
            }
            // The stub sums the lengths of all URIs into one duration, so getDuration and the
            // looping position span the whole concatenation; ExoPlayer reports duration and
            // position per window, meaning per child source of a ConcatenatingMediaSource.
            mDurationMs = total;
            mClockStart = SystemClock.uptimeMillis();
            setState(STATE_READY);
            scheduleEnd();
        });
    }

    private long lengthMs(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        InputStream in;
        if (scheme == null || "file".equals(scheme)) {
            String path = uri.getPath();
            in = path.startsWith("/android_asset/")
                    ? mContext.getAssets().open(path.substring("/android_asset/".length()))
                    : new FileInputStream(path);
        } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            in = mContext.getContentResolver().openInputStream(uri);
        } else {
            return SilentAudio.fallbackDurationMs();
        }
        long ms = SilentAudio.durationMs(SilentAudio.readAll(in));
        return ms >= 0 ? ms : SilentAudio.fallbackDurationMs();
    }

    private boolean isLooping() {
        return mLoopingSource || mRepeatMode == REPEAT_MODE_ALL;
    }

    private boolean isClockRunning() {
        return mState == STATE_READY && mPlayWhenReady;
    }

    public long getCurrentPosition() {
        long position = mPositionMs;
        if (isClockRunning()) {
            position += SystemClock.uptimeMillis() - mClockStart;
        }
        if (mDurationMs > 0 && isLooping()) {
            return position % mDurationMs;
        }
        return mDurationMs == TIME_UNSET ? position : Math.min(position, mDurationMs);
    }

    public long getDuration() {
        return mDurationMs;
    }

    public int getPlaybackState() {
        return mState;
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) {
            return;
        }
        mPositionMs = getCurrentPosition();
        mClockStart = SystemClock.uptimeMillis();
        mPlayWhenReady = playWhenReady;
        scheduleEnd();
        notifyState();
    }

    public void setRepeatMode(int repeatMode) {
        mPositionMs = getCurrentPosition();
        mClockStart = SystemClock.uptimeMillis();
        mRepeatMode = repeatMode;
        scheduleEnd();
    }

    public float getVolume() {
        return mVolume;
    }

    public void setVolume(float volume) {
        // The volume is only stored and returned here, since no audio is output; ExoPlayer applies
        // it to its audio renderers.
        mVolume = volume;
    }

    /** No audio track is ever opened here, so the session id stays unset. */
    public int getAudioSessionId() {
        return 0;
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean reset) {
        mPrepareGeneration++;
        mHandler.removeCallbacks(mEnd);
        mPositionMs = reset ? 0 : getCurrentPosition();
        if (reset) {
            mDurationMs = TIME_UNSET;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        mPrepareGeneration++;
        mHandler.removeCallbacks(mEnd);
        mState = STATE_IDLE;
        mListeners.clear();
    }

    private void scheduleEnd() {
        mHandler.removeCallbacks(mEnd);
        if (isClockRunning() && !isLooping() && mDurationMs != TIME_UNSET) {
            mHandler.postDelayed(mEnd, Math.max(0, mDurationMs - getCurrentPosition()));
        }
    }

    private void onEnd() {
        mPositionMs = mDurationMs;
        setState(STATE_ENDED);
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            notifyState();
        }
    }

    private void notifyState() {
        boolean playWhenReady = mPlayWhenReady;
        int state = mState;
        mHandler.post(() -> {
            for (Player.EventListener listener : mListeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }
}

// Plain stand-in for the Tencent LiteAV VOD player (a player that can't be had here): plays nothing and draws nothing.
// startPlay reports prepared (and, with auto play, first frame and begin) on the main looper; a
// missing local file is reported as an error event. Playback runs on the clock for
// standin.media.duration.ms (system property, default 15000) and then reports the end, unless
// looping.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

import standin.media.SilentAudio;

public class TXVodPlayer {

    private static final int PLAY_ERR_FILE_NOT_FOUND = -2303;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mEnd = this::onEnd;
    private ITXVodPlayListener mListener;
    private boolean mAutoPlay = true;
    private boolean mLoop;
    private boolean mPrepared;
    private boolean mPlaying;
    private long mDurationMs;
    private long mPositionMs;
    private long mClockStart;
    private int mGeneration;

    public TXVodPlayer(Context context) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        mListener = listener;
    }

    public void setConfig(TXVodPlayConfig config) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setRenderMode(int mode) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public int startPlay(String url) {
        stopPlay(true);
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        int generation = mGeneration;
        boolean autoPlay = mAutoPlay;
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        boolean missing = path.startsWith("/") && !new File(path).isFile();
        mHandler.post(() -> {
            if (generation != mGeneration) {
                return;
            }
            if (missing) {
                event(PLAY_ERR_FILE_NOT_FOUND);
                return;
            }
            mPrepared = true;
            mDurationMs = SilentAudio.fallbackDurationMs();
            event(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED);
            if (autoPlay) {
                start();
                event(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME);
            }
        });
        return 0;
    }

    public void pause() {
        if (mPlaying) {
            mPositionMs += SystemClock.uptimeMillis() - mClockStart;
            mPlaying = false;
            mHandler.removeCallbacks(mEnd);
        }
    }

    public void resume() {
        if (mPrepared && !mPlaying) {
            start();
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        mGeneration++;
        mHandler.removeCallbacks(mEnd);
        mPrepared = false;
        mPlaying = false;
        mPositionMs = 0;
        return 0;
    }

    private void start() {
        mPlaying = true;
        mClockStart = SystemClock.uptimeMillis();
        if (!mLoop) {
            mHandler.postDelayed(mEnd, Math.max(0, mDurationMs - mPositionMs));
        }
        event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN);
    }

    private void onEnd() {
        mPlaying = false;
        mPositionMs = mDurationMs;
        event(TXLiveConstants.PLAY_EVT_PLAY_END);
    }

    /**
     * Every event carries an empty Bundle here, and neither progress events nor onNetStatus are
     * ever sent, while the SDK reports progress during play and net status from time to time.
     */
    private void event(int event) {
        int generation = mGeneration;
        mHandler.post(() -> {
            if (generation == mGeneration && mListener != null) {
                mListener.onPlayEvent(this, event, new Bundle());
            }
        });
    }
}

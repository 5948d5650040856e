// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
// Plays the project on the clock (draws nothing, plays no sound): onDataReady after init and after
// each transition change, onPlayProgress every 200 ms while playing and onEnd at the end, all on
// the main looper. Effects, music and transitions are taken but not rendered; music gets ids.
package com.aliyun.qupai.editor.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.aliyun.editor.EditorCallBack;
import com.aliyun.editor.EffectType;
import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.qupai.editor.AliyunISourcePartManager;
import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.StandInProject;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.TransitionBase;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

final class StandInEditor implements AliyunIEditor {

    private static final long TICK_MS = 200;
    private static final int ERROR_NOT_READY = -1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private final String mConfigPath;
    private final EditorCallBack mCallback;
    private final StandInProject mProject;
    private final StandInComposer mComposer = new StandInComposer();
    private int mNextMusicId = 100;
    private int mLastMusicId;
    private boolean mInitialized;
    private boolean mPlaying;
    private boolean mPaused;
    private long mPositionMs;
    private long mClockStart;

    StandInEditor(String configPath, EditorCallBack callback) {
        mConfigPath = configPath;
        mCallback = callback;
        StandInProject project = null;
        try {
            project = StandInProject.read(configPath);
        } catch (IOException e) {
            Timber.e(e, "StandInEditor");
        }
        mProject = project;
    }

    @Override
    public int init(SurfaceView surfaceView, Context context) {
        if (mProject == null || mProject.getClips().isEmpty()) {
            return ERROR_NOT_READY;
        }
        mInitialized = true;
        postDataReady();
        return 0;
    }

    @Override
    public AliyunISourcePartManager getSourcePartManager() {
        List<AliyunClip> clips = mProject == null ? Collections.<AliyunClip>emptyList() : mProject.getClips();
        return () -> clips;
    }

    @Override
    public void setDisplayMode(VideoDisplayMode mode) {
    }

    @Override
    public int setVolume(int volume) {
        // The volume is neither stored nor applied, since nothing plays sound here; the SDK's
        // editor sets the playback volume with it.
        return 0;
    }

    @Override
    public void setFillBackgroundColor(int color) {
    }

    @Override
    public int applyFilter(EffectBean filter) {
        return 0;
    }

    @Override
    public int applyMusic(EffectBean music) {
        mLastMusicId = mNextMusicId++;
        return mLastMusicId;
    }

    @Override
    public int removeMusic(EffectBean music) {
        return 0;
    }

    @Override
    public int applyMusicWeight(int id, int weight) {
        return 0;
    }

    @Override
    public int applyMusicMixWeight(int id, int weight) {
        return 0;
    }

    @Override
    public int getMusicLastApplyId() {
        return mLastMusicId;
    }

    @Override
    public void resetEffect(EffectType type) {
    }

    @Override
    public int setTransition(Map<Integer, TransitionBase> transitions) {
        postDataReady();
        return 0;
    }

    /** Effects are not rendered here, so there is nothing to save into the project. */
    @Override
    public void saveEffectToLocal() {
    }

    @Override
    public int play() {
        if (!mInitialized) {
            return ERROR_NOT_READY;
        }
        if (!mPlaying) {
            mPlaying = true;
            mPaused = false;
            mClockStart = SystemClock.uptimeMillis();
            mHandler.postDelayed(mTick, TICK_MS);
        }
        return 0;
    }

    @Override
    public int pause() {
        if (mPlaying) {
            mPositionMs = positionMs();
            mPlaying = false;
            mPaused = true;
            mHandler.removeCallbacks(mTick);
        }
        return 0;
    }

    @Override
    public int resume() {
        return play();
    }

    @Override
    public int replay() {
        mHandler.removeCallbacks(mTick);
        mPlaying = false;
        mPositionMs = 0;
        return play();
    }

    @Override
    public int seek(long time) {
        mPositionMs = Math.max(0, Math.min(time / 1000, durationMs()));
        mClockStart = SystemClock.uptimeMillis();
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public long getCurrentPlayPosition() {
        return positionMs() * 1000;
    }

    @Override
    public long getDuration() {
        return durationMs() * 1000;
    }

    @Override
    public long getClipStartTime(int index) {
        return mProject == null ? 0 : mProject.clipStartMs(index) * 1000;
    }

    @Override
    public int getVideoWidth() {
        return mProject == null ? 0 : mProject.getOutputWidth();
    }

    @Override
    public int getVideoHeight() {
        return mProject == null ? 0 : mProject.getOutputHeight();
    }

    @Override
    public int compose(AliyunVideoParam param, String outputPath, AliyunIComposeCallBack callback) {
        return mComposer.compose(mConfigPath, outputPath, callback);
    }

    @Override
    public int cancelCompose() {
        mComposer.cancel();
        return 0;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mInitialized = false;
        mPlaying = false;
    }

    private long durationMs() {
        return mProject == null ? 0 : mProject.durationMs();
    }

    private long positionMs() {
        long position = mPositionMs + (mPlaying ? SystemClock.uptimeMillis() - mClockStart : 0);
        return Math.min(position, durationMs());
    }

    private void tick() {
        long position = positionMs();
        if (position >= durationMs()) {
            mPositionMs = position;
            mPlaying = false;
            if (mCallback != null) {
                mCallback.onEnd(0);
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onPlayProgress(position * 1000, position * 1000);
        }
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private void postDataReady() {
        mHandler.post(() -> {
            if (mInitialized && mCallback != null) {
                mCallback.onDataReady();
            }
        });
    }
}

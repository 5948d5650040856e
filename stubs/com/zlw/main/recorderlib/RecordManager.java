// Plain stand-in for ZlwAudioRecorder (a microphone recorder that can't be had here): records silence.
// While recording, silent PCM data, FFT data and sound size 0 are reported every 100 ms; stop writes
// a silent WAV or MP3 file (record_<time>.wav/.mp3 in the record dir) as long as the time spent
// recording, then reports it. All listeners are called on the main looper.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.media.SilentAudio;

public class RecordManager {

    private static final long TICK_MS = 100;
    private static RecordManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private RecordConfig mConfig = new RecordConfig();
    private RecordConfig.RecordFormat mFormat = RecordConfig.RecordFormat.WAV;
    private String mRecordDir;
    private RecordStateListener mStateListener;
    private RecordDataListener mDataListener;
    private RecordResultListener mResultListener;
    private RecordFftDataListener mFftDataListener;
    private RecordSoundSizeListener mSoundSizeListener;
    private RecordState mState = RecordState.IDLE;
    private long mRecordedMs;
    private long mSegmentStart;

    public static synchronized RecordManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecordManager();
        }
        return sInstance;
    }

    /**
     * Both arguments are ignored, while the real recorder keeps the Application to run its
     * recording service and sets its logging by showLog.
     */
    public void init(Application application, boolean showLog) {
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        mFormat = format;
    }

    public void changeRecordDir(String recordDir) {
        mRecordDir = recordDir;
    }

    public RecordConfig getRecordConfig() {
        return mConfig;
    }

    public void changeRecordConfig(RecordConfig config) {
        mConfig = config;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        mStateListener = listener;
    }

    public void setRecordDataListener(RecordDataListener listener) {
        mDataListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        mResultListener = listener;
    }

    public void setRecordFftDataListener(RecordFftDataListener listener) {
        mFftDataListener = listener;
    }

    public void setRecordSoundSizeListener(RecordSoundSizeListener listener) {
        mSoundSizeListener = listener;
    }

    public void start() {
        if (mState != RecordState.IDLE) {
            return;
        }
        mRecordedMs = 0;
        startSegment();
    }

    public void pause() {
        if (mState == RecordState.RECORDING) {
            endSegment();
            setState(RecordState.PAUSE);
        }
    }

    public void resume() {
        if (mState == RecordState.PAUSE) {
            startSegment();
        }
    }

    public void stop() {
        if (mState == RecordState.IDLE || mState == RecordState.STOP) {
            return;
        }
        if (mState == RecordState.RECORDING) {
            endSegment();
        }
        setState(RecordState.STOP);
        long recordedMs = mRecordedMs;
        RecordConfig config = mConfig;
        boolean mp3 = mFormat == RecordConfig.RecordFormat.MP3;
        String name = "record_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.US).format(new Date()) + (mp3 ? ".mp3" : ".wav");
        File file = new File(mRecordDir == null ? "" : mRecordDir, name);
        mHandler.post(() -> {
            try {
                if (mRecordDir == null) {
                    throw new IOException("record dir is not set");
                }
                file.getParentFile().mkdirs();
                if (mp3) {
                    SilentAudio.writeMp3(file, recordedMs);
                } else {
                    SilentAudio.writeWav(file, recordedMs, config.getSampleRate(), config.getChannelCount(), config.getBitsPerSample());
                }
                if (mResultListener != null) {
                    mResultListener.onResult(file);
                }
            } catch (IOException e) {
                if (mStateListener != null) {
                    mStateListener.onError("could not write " + file + ": " + e.getMessage());
                }
            }
            setState(RecordState.IDLE);
        });
    }

    private void startSegment() {
        mSegmentStart = SystemClock.uptimeMillis();
        setState(RecordState.RECORDING);
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private void endSegment() {
        mRecordedMs += SystemClock.uptimeMillis() - mSegmentStart;
        mHandler.removeCallbacks(mTick);
    }

    private void tick() {
        int bytes = (int) (mConfig.getSampleRate() * mConfig.getChannelCount() * mConfig.getBitsPerSample() / 8 * TICK_MS / 1000);
        if (mDataListener != null) {
            mDataListener.onData(new byte[bytes]);
        }
        if (mFftDataListener != null) {
            mFftDataListener.onFftData(new byte[512]);
        }
        if (mSoundSizeListener != null) {
            mSoundSizeListener.onSoundSize(0);
        }
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private void setState(RecordState state) {
        mState = state;
        mHandler.post(() -> {
            if (mStateListener != null) {
                mStateListener.onStateChange(state);
            }
        });
    }
}

/*
 * Records one WAV clip (44100 Hz, 16-bit PCM, stereo) into the temp-file directory through the
 * shared RecordManager and forwards its events to one OnVoiceRecorderListener. The constructor
 * configures the manager once. start() begins recording plus a 100 ms MiniTimer that feeds
 * onDuration. stop() ends both and reports the timer's elapsed time through onComplete, and the
 * encoded file arrives later through composeComplete. State changes and results are posted to the
 * UI thread, but raw and FFT data are forwarded on whatever thread delivers them.
 */
package com.evnotec.xiaomaiquan.widget.voiceimput;

import android.app.Application;
import android.media.AudioFormat;

import androidx.annotation.Nullable;

import com.idonans.lang.manager.TmpFileManager;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * 单次录制语音的 Recoeder
 */
public class MyVoiceRecoeder implements Closeable {

    public OnVoiceRecorderListener onVoiceRecorderListener;

    public File mVoiceFileDir;
    public File mLastVoiceFile;
    @Nullable
    private MiniTimer mMiniTimer;

    /**
     * Updated from the state listener and read by the error handler and by getRecordState.
     */
    private RecordHelper.RecordState recordState = RecordHelper.RecordState.IDLE;

    public MyVoiceRecoeder() {
        init();
    }

    /**
     * Any earlier timer is aborted first so that only one tick chain feeds onDuration; this object
     * is the timer's host.
     */
    private void startRecordTimer() {
        stopRecordTimer();
        mMiniTimer = new MiniTimer(this, 100);
        mMiniTimer.setOnMiniTimerListener(new MiniTimer.OnMiniTimerListener() {
            @Override
            public void onDuration(long duration) {
                if (onVoiceRecorderListener != null) {
                    onVoiceRecorderListener.onDuration(duration);
                }
            }
        });
    }

    public RecordHelper.RecordState getRecordState() {
        return recordState;
    }

    /**
     * Aborts the timer so that its pending tick returns early, then returns its elapsed
     * milliseconds. It returns 0 when no timer is running, for example when stop() comes without a
     * start().
     */
    private long stopRecordTimer() {
        final long duration;
        MiniTimer miniTimer = mMiniTimer;
        if (miniTimer != null) {
            miniTimer.setAbort();
            duration = mMiniTimer.getDuration();
            mMiniTimer = null;
        } else {
            duration = 0;
        }
        return duration;
    }

    public void start() {
        RecordManager.getInstance().start();
        startRecordTimer();
    }

    /**
     * onComplete carries the timer's measurement, not the file's length; the file itself follows
     * asynchronously through composeComplete.
     */
    public void stop() {
        RecordManager.getInstance().stop();
        final long duration = stopRecordTimer();
        if (onVoiceRecorderListener != null) {
            onVoiceRecorderListener.onComplete(duration);
        }
    }

    /**
     * Detaching the listeners keeps later callbacks from the shared manager from reaching this
     * instance.
     */
    public void release() {
        RecordManager.getInstance().stop();
        RecordManager.getInstance().setRecordStateListener(null);
        RecordManager.getInstance().setRecordDataListener(null);
        RecordManager.getInstance().setRecordResultListener(null);
        RecordManager.getInstance().setRecordFftDataListener(null);
    }

    private void init() {
        // Only the parent directory of this temp file is used. If the file cannot be created, the
        // method returns before configuring the manager, which leaves mVoiceFileDir null and no
        // listeners attached.
        final File tmpFile = TmpFileManager.getInstance().createNewTmpFileQuietly(null, null);
        if (tmpFile == null) {
            TipUtil.show("无法创建录音文件");
            Timber.e(new IllegalAccessError("tmpFile is null"));
            return;
        }
        mVoiceFileDir = tmpFile.getParentFile();

        RecordManager.getInstance().init((Application) ContextUtil.getContext(), false);

        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.WAV);
        RecordManager.getInstance().changeRecordDir(mVoiceFileDir.getAbsolutePath() + "/");
        // Each call reads the current config, sets one field and passes the config back to the
        // manager, so sample rate, encoding and channels are applied in turn.
        RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setSampleRate(44100));
        RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));
        RecordManager.getInstance().changeRecordConfig(RecordManager.getInstance().getRecordConfig().setChannelConfig(AudioFormat.CHANNEL_IN_STEREO));

        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                recordState = state;
                Threads.postUi(() -> {
                    if (onVoiceRecorderListener != null) {
                        onVoiceRecorderListener.onStateChange(state);
                    }
                });
            }

            @Override
            public void onError(String error) {
                Timber.e("onError %s", error);
                Threads.postUi(() -> {
                    // recordState is read when the posted code runs, so the tip shows only if the
                    // recorder is still RECORDING at that moment.
                    if (recordState == RecordHelper.RecordState.RECORDING) {
                        TipUtil.show("录音错误");
                    }
                });
            }
        });
        RecordManager.getInstance().setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File result) {
                Threads.postUi(new Runnable() {
                    @Override
                    public void run() {
                        if (onVoiceRecorderListener != null) {
                            onVoiceRecorderListener.composeComplete(result);
                        }
                    }
                });
            }
        });
        RecordManager.getInstance().setRecordDataListener(new RecordDataListener() {
            @Override
            public void onData(byte[] data) {
                // Runs on the thread that delivers the audio data, with no posting to the UI
                // thread.
                if (onVoiceRecorderListener != null) {
                    onVoiceRecorderListener.onData(data);
                }
            }
        });
        RecordManager.getInstance().setRecordFftDataListener(new RecordFftDataListener() {
            @Override
            public void onFftData(byte[] data) {
                if (onVoiceRecorderListener != null) {
                    onVoiceRecorderListener.onFftData(data);
                }
            }
        });
    }

    @Override
    public void close() throws IOException {
    }

    public void setOnVoiceRecorderListener(OnVoiceRecorderListener onVoiceRecorderListener) {
        this.onVoiceRecorderListener = onVoiceRecorderListener;
    }

    public interface OnVoiceRecorderListener {

        void onFftData(byte[] data);

        void onData(byte[] data);

        void onStateChange(RecordHelper.RecordState state);

        void onDuration(long duration);

        void composeComplete(File mLastVoiceFile);

        void onComplete(long duration);
    }
}

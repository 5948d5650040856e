/*
 * Drives the shared RecordManager singleton to record one MP3 clip for a VoiceRecorder and reports
 * back to it on the UI thread. The constructor sets the format, the output directory and the
 * listeners, and it reads the recorder's mVoiceFileDir, so that must be set first. start, pause
 * and stop then forward to the manager. An error while the owner is RECORDING drops it to IDLE,
 * and a finished file is handed over only when the owner is COMPLETE and waiting for it. After
 * setAbort, posted callbacks return without touching the owner.
 */
package com.evnotec.xiaomaiquan.widget.voiceimput;

import android.app.Application;

import androidx.annotation.Nullable;

import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.recorder.mp3.Mp3Utils;

import java.io.File;

import timber.log.Timber;

/**
 * 本地录制 mp3 音频片段
 */
public class LocalMp3Recorder extends WeakAbortSignal {

    /**
     * Last state reported by the manager's state listener; start() reads it to choose between
     * starting and resuming.
     */
    private RecordHelper.RecordState recordState = RecordHelper.RecordState.IDLE;

    public LocalMp3Recorder(VoiceRecorder r) {
        super(r);
        // RecordManager is process-wide, so these settings and the listeners below replace
        // whatever another recorder configured on it earlier.
        RecordManager.getInstance().init((Application) ContextUtil.getContext(), false);
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        RecordManager.getInstance().changeRecordDir(r.mVoiceFileDir.getAbsolutePath() + "/");
        RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {
                recordState = state;
                Timber.v("onStateChange %s", state);
            }

            @Override
            public void onError(String error) {
                Timber.e("onError %s", error);
                // Handling is posted to the UI thread, and the abort flag and the owner are
                // checked again there, because either may change between the error and the posted
                // run.
                Threads.postUi(() -> {
                    if (isAbort()) {
                        return;
                    }
                    VoiceRecorder r = getVoiceRecorder();
                    if (r == null) {
                        return;
                    }
                    if (r.getState() == VoiceRecorder.STATE_RECORDING) {
                        r.setState(VoiceRecorder.STATE_IDLE);
                        TipUtil.show("录音错误");
                    }
                });
            }
        });
        RecordManager.getInstance().setRecordResultListener(result -> {
            Timber.v("onResult %s", result);
            // The duration is read from the file here, before posting, so the posted UI work only
            // copies values.
            long duration = Mp3Utils.getDuration(result.getAbsolutePath());
            Threads.postUi(() -> {
                if (isAbort()) {
                    return;
                }
                VoiceRecorder voiceRecorder = getVoiceRecorder();
                if (voiceRecorder == null) {
                    return;
                }
                // A result is accepted only when the owner asked for it by entering COMPLETE and
                // setting mWaitingForResultFile. A file that arrives after the owner went back to
                // IDLE is only logged. Clearing the flag lets toNextStateDefault return true from
                // COMPLETE.
                if (voiceRecorder.getState() == VoiceRecorder.STATE_COMPLETE && voiceRecorder.mWaitingForResultFile) {
                    voiceRecorder.mLastVoiceFile = result;
                    if (voiceRecorder.onVoiceRecorderListener != null) {
                        voiceRecorder.onVoiceRecorderListener.composeComplete(result);
                    }
                    voiceRecorder.setDuration(duration);
                    voiceRecorder.mWaitingForResultFile = false;
                    Timber.v("onResult recorder finish, duration:%s, result file:%s", duration, result.getAbsolutePath());
                } else {
                    Timber.v("onResult invalid recorder status:%s, mWaitingForResultFile:%s", voiceRecorder.getState(), voiceRecorder.mWaitingForResultFile);
                }
            });
        });
        RecordManager.getInstance().setRecordFftDataListener(new RecordFftDataListener() {
            @Override
            public void onFftData(byte[] data) {
                // do nothing
            }
        });
    }

    @Nullable
    private VoiceRecorder getVoiceRecorder() {
        return (VoiceRecorder) getObject();
    }

    @Override
    public void setAbort() {
        super.setAbort();
        RecordManager.getInstance().stop();
    }

    public void stop() {
        RecordManager.getInstance().stop();
    }

    public void start() {
        if (recordState == RecordHelper.RecordState.IDLE) {
            RecordManager.getInstance().start();
        }else {
            RecordManager.getInstance().resume();
        }
    }

    public void pause() {
        RecordManager.getInstance().pause();
    }
}

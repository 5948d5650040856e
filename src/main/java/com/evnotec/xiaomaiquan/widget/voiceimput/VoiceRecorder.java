/*
 * Three-state voice recorder (IDLE, RECORDING, COMPLETE) that reports to a UI listener. setState
 * notifies the listener through syncUiWithState, then starts, stops or discards a LocalMp3Recorder
 * through syncRecorderState. Updates to mProgress notify the listener again, without the manual
 * flag. Entering COMPLETE can stop recording and set mWaitingForResultFile, which LocalMp3Recorder
 * clears when it delivers the MP3 and its duration. toNextStateDefault gates the next user step on
 * a minimum length and on the pending file.
 */
package com.evnotec.xiaomaiquan.widget.voiceimput;

import androidx.annotation.Nullable;

import com.idonans.lang.Progress;
import com.idonans.lang.manager.TmpFileManager;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import java.io.Closeable;
import java.io.File;

import timber.log.Timber;

/**
 * 一次性语音录制器
 */
public class VoiceRecorder implements Closeable {

    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_COMPLETE = 2;

    private int mState;
    public OnVoiceRecorderListener onVoiceRecorderListener;

    public File mVoiceFileDir;
    public File mLastVoiceFile;
    @Nullable
    private LocalMp3Recorder mAudioRecorder;
    /**
     * LocalMp3Recorder reads this flag and clears it directly when it hands over the file.
     */
    public boolean mWaitingForResultFile;
    @Nullable
    private MiniTimer mMiniTimer;
    private final Progress mProgress = new Progress() {
        @Override
        protected void onUpdate() {
            super.onUpdate();
            syncUiWithState(false);
        }
    };
    /**
     * Last total passed to the listener, used to skip repeat notifications.
     */
    private long totalProgress;

    private static final int MIN_RECORD_DURATION = 1000;

    private void startRecordTimer() {
        stopRecordTimer();
    }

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

    /**
     * Returns whether the caller may go on. From RECORDING it switches to COMPLETE only when the
     * progress total is at least MIN_RECORD_DURATION, so a total of 800 returns false and
     * recording continues. From COMPLETE it returns true only after the file has arrived.
     */
    public synchronized boolean toNextStateDefault() {
        switch (getState()) {
            case STATE_IDLE: {
                return false;
            }
            case STATE_RECORDING: {
                if (mProgress.getTotal() < MIN_RECORD_DURATION) {
                    return false;
                }
                setState(STATE_COMPLETE);
                return true;
            }
            case STATE_COMPLETE: {
                if (mWaitingForResultFile) {
                    TipUtil.show("录音文件保存中，请稍后.");
                    return false;
                }

                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Setting the current state again does nothing, so neither the listener nor the recorder is
     * acted on twice.
     */
    public synchronized void setState(int newState) {
        if (mState == newState) {
            return;
        }
        mState = newState;
        syncUiWithState(true);
        syncRecorderState();
    }

    public synchronized int getState() {
        return mState;
    }

    public void setDuration(long duration) {
        // A shorter value is logged but still applied.
        if (mProgress.getTotal() > duration) {
            Timber.e("mProgress total changed %s -> %s", mProgress.getTotal(), duration);
        }
        mProgress.setTotal(duration);
    }

    /**
     * 将内部状态转换为 ui
     */
    private void syncUiWithState(boolean actionManual) {
        int state = mState;
        switch (state) {
            case STATE_RECORDING: {
                // Skips when the total has not changed since the last notification, so two
                // progress updates that both read 1500 ms notify only once. totalProgress is
                // updated only when a listener is set.
                if (totalProgress == mProgress.getTotal()) {
                    return;
                }
                if (this.onVoiceRecorderListener != null) {
                    totalProgress = mProgress.getTotal();
                    this.onVoiceRecorderListener.onRecording(actionManual, mProgress.getTotal(), 11);
                }
                break;
            }
            case STATE_COMPLETE: {
                // A manual switch into COMPLETE always notifies; progress updates notify only when
                // the total has changed.
                if (!actionManual && totalProgress == mProgress.getTotal()) {
                    return;
                }
                if (this.onVoiceRecorderListener != null) {
                    totalProgress = mProgress.getTotal();
                    this.onVoiceRecorderListener.onComplete(actionManual, mProgress.getTotal());
                }
                break;
            }
            case STATE_IDLE:
            default: {
                if (this.onVoiceRecorderListener != null) {
                    this.onVoiceRecorderListener.onIdle(actionManual);
                }
            }
        }
    }

    private void syncRecorderState() {
        int state = mState;
        switch (state) {
            case STATE_RECORDING: {
                if (mAudioRecorder == null) {
                    final File tmpFile = TmpFileManager.getInstance().createNewTmpFileQuietly(null, null);
                    if (tmpFile == null) {
                        TipUtil.show("无法创建录音文件");
                        Timber.e(new IllegalAccessError("tmpFile is null"));
                        return;
                    }
                    // Must be set before LocalMp3Recorder is constructed, because its constructor
                    // points the manager's output directory at it. If the temp file fails, the
                    // state stays RECORDING with no recorder.
                    mVoiceFileDir = tmpFile.getParentFile();

                    mAudioRecorder = new LocalMp3Recorder(this);
                    mAudioRecorder.start();
                    startRecordTimer();
                }
                break;
            }
            case STATE_COMPLETE: {
                if (mAudioRecorder != null) {
                    // With a timer, its elapsed time becomes the provisional duration, and the
                    // wait flag is raised before stopping, so the result callback finds it set.
                    if (mMiniTimer != null) {
                        long duration = stopRecordTimer();
                        setDuration(duration);
                        mWaitingForResultFile = true;
                        mAudioRecorder.stop();
                    } else {
                        // 没有计时器时不处理结果
                        mProgress.setCurrent(0);
                        return;
                    }
                } else {
                    TipUtil.show("录音无效");
                    Timber.e(new IllegalAccessError("mAudioRecorder is null"));
                    return;
                }

                break;
            }
            case STATE_IDLE:
            default: {
                stopRecordTimer();
                mProgress.setTotal(0);
                mProgress.setCurrent(0);
                if (mAudioRecorder != null) {
                    // setAbort stops the manager and makes that recorder's pending UI callbacks
                    // return early, so a late file never reaches this object.
                    mAudioRecorder.setAbort();
                    mAudioRecorder = null;
                }
            }
        }
    }

    @Override
    public void close() {
        // 0 is STATE_IDLE, so closing discards any recording through the usual setState path.
        setState(0);
    }

    public void setOnVoiceRecorderListener(OnVoiceRecorderListener onVoiceRecorderListener) {
        this.onVoiceRecorderListener = onVoiceRecorderListener;
    }

    public void release() {
        // Acts only when a recorder exists. It stops the recorder without aborting it and writes
        // the fields directly instead of calling setState, so the listener is not notified.
        LocalMp3Recorder audioRecorder = mAudioRecorder;
        if (audioRecorder != null) {
            mVoiceFileDir = null;
            mLastVoiceFile = null;
            audioRecorder.stop();
            mAudioRecorder = null;
            mMiniTimer = null;
            mState = STATE_IDLE;
            mProgress.setTotal(0);
            mProgress.setCurrent(0);
        }
    }

    public interface OnVoiceRecorderListener {
        void onRecording(boolean actionManual, long duration, float volume);

        void onComplete(boolean actionManual, long duration);

        void onIdle(boolean actionManual);

        void composeComplete(File mLastVoiceFile);

        void onPlaying(boolean actionManual, long duration, int playProgressPercent);
    }

}

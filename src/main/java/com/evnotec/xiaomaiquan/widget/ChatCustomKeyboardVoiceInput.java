/*
 * Records a voice clip to MP3 in a modal panel, lets the user play it back, and hands the file to
 * a listener when the user confirms. VoiceRecorder is the state machine (idle, recording,
 * complete, playing): each setState call first refreshes the views, then starts or stops the
 * recorder, timer or player to match the new state. LocalMp3Recorder, MiniTimer and MiniPlayer
 * each hold the VoiceRecorder as their WeakAbortSignal object and post their results back to the
 * UI thread, dropping them once aborted. The outer class owns the dialog and creates a fresh
 * VoiceRecorder on every show and closes it on every hide.
 */
package com.evnotec.xiaomaiquan.widget;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.math.MathUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.idonans.backstack.ViewBackLayer;
import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.Progress;
import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.manager.TmpFileManager;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.IOUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.recorder.mp3.Mp3Utils;

import java.io.Closeable;
import java.io.File;

import timber.log.Timber;

/**
 * Registered as the dialog's back listener, so the system back key is routed through onBackPressed
 * below.
 */
public class ChatCustomKeyboardVoiceInput implements ViewBackLayer.OnBackPressedListener {

    private static final boolean DEBUG = Debug.isDebugWidget();

    /**
     * Receives the finished clip in finishSelect; when null, finishSelect refuses to complete.
     */
    private OnInputListener mOnInputListener;
    /**
     * Replaced on every show and nulled on hide, so null means the panel is not active.
     */
    private VoiceRecorder mVoiceRecorder;

    /**
     * Built once in the constructor; it is not cancelable, so the panel is dismissed only through
     * hide().
     */
    private final ViewDialog mViewDialog;
    @BindView(R.id.btn_close)
    View mBtnClose;
    @BindView(R.id.progress_voice_view)
    VoiceProgressImageView mVoiceProgressImageView;
    @BindView(R.id.play_time_view)
    VoicePlayTimeView mVoicePlayTimeView;
    @BindView(R.id.btn_select)
    View mBtnSelect;

    /**
     * Binds the annotated views from the dialog content before wiring the clicks, because the
     * click handlers read those fields.
     */
    public ChatCustomKeyboardVoiceInput(Activity activity, ViewGroup parent) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.chat_custom_keyboard_voice_input_layout)
                .setOnBackPressedListener(this)
                .setParentView(parent)
                .dimBackground(true)
                .setCancelable(false)
                .create();
        ButterKnife.bind(this, mViewDialog.getContentView());
        // Tapping the round progress image advances the recorder one step: recording to complete,
        // complete to playing, playing back to complete.
        ViewUtil.onClick(mVoiceProgressImageView, view -> {
            if (mVoiceRecorder == null) {
                Timber.e("mVoiceRecorder is null");
                return;
            }

            if (mVoiceRecorder.toNextStateDefault()) {
                if (DEBUG) {
                    Timber.v("onSuccess mVoiceRecorder.toNextStateDefault() state:%s", mVoiceRecorder.getState());
                }
            }
        });

        // The close button discards the clip, because hide() closes the recorder without notifying
        // the listener.
        ViewUtil.onClick(mBtnClose, view -> ChatCustomKeyboardVoiceInput.this.hide());
        ViewUtil.onClick(mBtnSelect, view -> ChatCustomKeyboardVoiceInput.this.finishSelect());
    }

    /**
     * size is File.length() in bytes, and duration is the recorder's mProgress total, which is the
     * value last given to setDuration.
     */
    public interface OnInputListener {
        void onInputComplete(@NonNull File result, long size, long duration);
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        mOnInputListener = onInputListener;
    }

    /**
     * Any recorder left from an earlier show is closed first, which drops it to idle and aborts
     * its audio recorder before a new one starts.
     */
    public void show() {
        if (mVoiceRecorder != null) {
            IOUtil.closeQuietly(mVoiceRecorder);
            mVoiceRecorder = null;
        }

        mVoiceRecorder = new VoiceRecorder();
        // Switching to recording at once creates the temp directory, starts RecordManager, the
        // noise pool and the timer, so recording begins as the panel opens.
        mVoiceRecorder.setState(VoiceRecorder.STATE_RECORDING);

        mViewDialog.show();
    }

    /**
     * The dialog is hidden before the recorder closes; closing sets idle, which stops the timer
     * and the player and aborts the recorder.
     */
    public void hide() {
        mViewDialog.hide(false);
        if (mVoiceRecorder != null) {
            IOUtil.closeQuietly(mVoiceRecorder);
            mVoiceRecorder = null;
        }
    }

    /**
     * Succeeds only when a result file exists, the MP3 result is no longer pending, and a listener
     * is set; each failing check returns false and leaves the panel open.
     */
    public boolean finishSelect() {
        if (mVoiceRecorder == null) {
            Timber.e(new IllegalStateException("finishSelect mVoiceRecorder is null"));
            return false;
        }
        if (mVoiceRecorder.mLastVoiceFile == null) {
            Timber.e(new IllegalStateException("finishSelect mVoiceRecorder.mLastVoiceFile is null"));
            TipUtil.show("录音文件无效");
            return false;
        }
        // While this flag is set, mLastVoiceFile may belong to an earlier take, so selection waits
        // for the result callback to clear it.
        if (mVoiceRecorder.mWaitingForResultFile) {
            Timber.v("finishSelect mWaitingForResultFile is true");
            return false;
        }

        if (mOnInputListener == null) {
            Timber.v("mOnInputListener is null");
            return false;
        }

        mOnInputListener.onInputComplete(mVoiceRecorder.mLastVoiceFile, mVoiceRecorder.mLastVoiceFile.length(), mVoiceRecorder.mProgress.getTotal());
        // Hiding after the callback closes the recorder, so the listener must take what it needs
        // from the file during onInputComplete.
        hide();
        return true;
    }

    /**
     * Always reports the key as consumed. The recorder gets first chance; when it declines (idle
     * or complete), the panel is hidden.
     */
    @Override
    public boolean onBackPressed() {
        if (mVoiceRecorder != null && mVoiceRecorder.onBackPressed()) {
            return true;
        }
        hide();
        return true;
    }

    /**
     * Keeps the loudest level seen in each 100 ms slot of the recording, so playback can replay
     * the level indicator at matching positions.
     */
    private static class VoiceNoisyPool {

        /**
         * 600 slots equal MAX_RECORD_DURATION / 100, one slot for each 100 ms bucket of a
         * full-length take.
         */
        private LongSparseArray<Float> mPool = new LongSparseArray<>(600);

        public void add(long duration, float voiceNoisy) {
            // Integer division rounds down to the bucket: 1234 becomes 1200 and 99 becomes 0.
            duration = duration / 100 * 100;
            if (DEBUG) {
                Timber.v("add duration:%s, voiceNoisy:%s", duration, voiceNoisy);
            }

            // Keeps the maximum per bucket: after add(1234, 0.3), add(1299, 0.5) and add(1250,
            // 0.2), bucket 1200 holds 0.5.
            float oldValue = mPool.get(duration, 0f);
            if (oldValue > voiceNoisy) {
                voiceNoisy = oldValue;
            }
            mPool.put(duration, voiceNoisy);
        }

        /**
         * Uses the same rounding as add, so get(1210) reads bucket 1200; an unfilled bucket yields
         * defaultValue.
         */
        public float get(long duration, float defaultValue) {
            duration = duration / 100 * 100;
            Float value = mPool.get(duration);
            if (value == null) {
                return defaultValue;
            }

            if (DEBUG) {
                Timber.v("get duration:%s, voiceNoisy:%s, defaultValue:%s", duration, value, defaultValue);
            }
            return value;
        }

    }

    /**
     * Configures and starts the shared RecordManager, and forwards its callbacks to the
     * VoiceRecorder on the UI thread while the signal is not aborted.
     */
    private static class LocalMp3Recorder extends WeakAbortSignal {

        public LocalMp3Recorder(VoiceRecorder voiceRecorder) {
            super(voiceRecorder);
            // The format and the output directory are set before start(), so the MP3 is written
            // into the temp-file directory chosen by syncRecorderState.
            RecordManager.getInstance().init((Application) ContextUtil.getContext(), DEBUG);
            RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
            RecordManager.getInstance().changeRecordDir(voiceRecorder.mVoiceFileDir.getAbsolutePath() + "/");

            RecordManager.getInstance().setRecordStateListener(new RecordStateListener() {
                @Override
                public void onStateChange(RecordHelper.RecordState state) {
                    Timber.v("onStateChange %s", state);
                    // The wall-clock start is taken only when the library reports it is actually
                    // recording, so setup delay is not counted as recorded time.
                    if (state == RecordHelper.RecordState.RECORDING) {
                        Threads.postUi(() -> {
                            if (isAbort()) {
                                return;
                            }
                            VoiceRecorder voiceRecorder1 = getVoiceRecorder();
                            if (voiceRecorder1 == null) {
                                return;
                            }
                            // Ignored unless still recording; if the user has already stopped, a
                            // late start must not begin the timer clock.
                            if (voiceRecorder1.getState() == VoiceRecorder.STATE_RECORDING) {
                                voiceRecorder1.setRealTimeStart();
                            }
                        });
                    }
                }

                @Override
                public void onError(String error) {
                    Timber.e("onError %s", error);
                    Threads.postUi(() -> {
                        if (isAbort()) {
                            return;
                        }
                        VoiceRecorder voiceRecorder1 = getVoiceRecorder();
                        if (voiceRecorder1 == null) {
                            return;
                        }
                        // An error while recording drops the recorder to idle, which tears down
                        // the timer and the recorder and shows an error tip.
                        if (voiceRecorder1.getState() == VoiceRecorder.STATE_RECORDING) {
                            voiceRecorder1.setState(VoiceRecorder.STATE_IDLE);
                            TipUtil.show("录音错误");
                        }
                    });
                }
            });

            RecordManager.getInstance().setRecordResultListener(result -> {
                Timber.v("onResult %s", result);
                // The duration is read from the finished MP3 before posting, and it replaces the
                // timer-based total in setDuration.
                long duration = Mp3Utils.getDuration(result.getAbsolutePath());
                Threads.postUi(() -> {
                    if (isAbort()) {
                        return;
                    }

                    VoiceRecorder voiceRecorder1 = getVoiceRecorder();
                    if (voiceRecorder1 == null) {
                        return;
                    }

                    // Accepted only when the recorder is complete and still waiting; otherwise the
                    // result is logged and ignored, and mLastVoiceFile is left unchanged.
                    if (voiceRecorder1.getState() == VoiceRecorder.STATE_COMPLETE && voiceRecorder1.mWaitingForResultFile) {
                        voiceRecorder1.mLastVoiceFile = result;
                        voiceRecorder1.setDuration(duration);
                        voiceRecorder1.mWaitingForResultFile = false;
                        Timber.v("onResult recorder finish, duration:%s, result file:%s", duration, result.getAbsolutePath());
                    } else {
                        Timber.v("onResult invalid recorder status:%s, mWaitingForResultFile:%s",
                                voiceRecorder1.getState(), voiceRecorder1.mWaitingForResultFile);
                    }
                });
            });

            // FFT data is only logged in debug builds.
            RecordManager.getInstance().setRecordFftDataListener(data -> {
                if (DEBUG) {
                    Timber.v("onFftData length:%s", data.length);
                }
            });

            RecordManager.getInstance().setRecordSoundSizeListener(soundSize -> {
                if (DEBUG) {
                    Timber.v("onSoundSize %s", soundSize);
                }
                // Clamps the reported size to 0..100 and scales it to the 0..1 range of
                // mVoiceNoisy: 42 gives 0.42 and 150 gives 1.0.
                float voiceNoisy = MathUtils.clamp(soundSize, 0, 100) / 100F;
                Threads.postUi(() -> {
                    if (isAbort()) {
                        return;
                    }

                    VoiceRecorder voiceRecorder1 = getVoiceRecorder();
                    if (voiceRecorder1 == null) {
                        return;
                    }

                    // Levels are applied only while recording, so the live indicator freezes once
                    // recording stops.
                    if (voiceRecorder1.getState() == VoiceRecorder.STATE_RECORDING) {
                        voiceRecorder1.setVoiceNoisy(voiceNoisy);
                        Timber.v("onSoundSize voice noisy update:%s", voiceNoisy);
                    } else {
                        Timber.v("onSoundSize invalid recorder status:%s", voiceRecorder1.getState());
                    }
                });

            });

            // The start() call comes last so that every listener is in place before the first
            // callback can arrive.
            RecordManager.getInstance().start();
        }

        @Nullable
        private VoiceRecorder getVoiceRecorder() {
            return (VoiceRecorder) getObject();
        }

        /**
         * Aborting also stops the recording, so callbacks already posted see isAbort() and do
         * nothing.
         */
        @Override
        public void setAbort() {
            super.setAbort();
            RecordManager.getInstance().stop();
        }

        /**
         * Stops without aborting, so the result listener still delivers the file to the
         * VoiceRecorder.
         */
        public void stop() {
            RecordManager.getInstance().stop();
        }
    }

    /**
     * Inner class, so it updates the outer dialog's bound views directly; Closeable lets hide and
     * show drop it to idle through IOUtil.closeQuietly.
     */
    private class VoiceRecorder implements Closeable {

        /**
         * Durations are in milliseconds: a take must reach 1 s before it can be stopped, and is
         * stopped automatically once it passes 60 s.
         */
        private static final int MIN_RECORD_DURATION = 1000;
        private static final int MAX_RECORD_DURATION = 60 * 1000;

        /**
         * STATE_IDLE is 0, which is also the default of mState, so a new recorder starts idle and
         * close() on a never-started recorder does nothing.
         */
        private static final int STATE_IDLE = 0;
        private static final int STATE_RECORDING = 1;
        private static final int STATE_COMPLETE = 2;
        private static final int STATE_PLAYING = 3;

        private int mState;

        /**
         * Live input level in 0..1, written from the sound-size callback and drawn on the time
         * view.
         */
        @FloatRange(from = 0f, to = 1f)
        private float mVoiceNoisy;

        private File mLastVoiceFile;

        /**
         * While recording, total holds the elapsed recording time; while playing, set() supplies
         * the track length and position. Every update redraws the views for the current state
         * without the state-change setup.
         */
        private final Progress mProgress = new Progress() {
            @Override
            protected void onUpdate() {
                super.onUpdate();
                if (DEBUG) {
                    Timber.v("mProgress onUpdate %s/%s, %s", this.getCurrent(), this.getTotal(), getPercent());
                }
                VoiceRecorder.this.syncUiWithState(false);
            }
        };

        /**
         * Non-null from a successful start of recording until the recorder goes idle; complete and
         * playing treat null as an invalid take.
         */
        @Nullable
        private LocalMp3Recorder mAudioRecorder;
        private File mVoiceFileDir;
        /**
         * Set when recording stops and cleared by the result callback; it blocks playback and
         * selection until the MP3 is ready.
         */
        private boolean mWaitingForResultFile;

        /**
         * A non-null timer means recording is still running, which is how syncRecorderState tells
         * stop-recording apart from stop-playback.
         */
        @Nullable
        private MiniTimer mMiniTimer;
        @Nullable
        private MiniPlayer mMiniPlayer;
        /**
         * Created when recording starts and read during playback; null only if recording never
         * started.
         */
        @Nullable
        private VoiceNoisyPool mVoiceNoisyPool;

        /**
         * Stops any previous timer first, so only one tick loop runs per recorder.
         */
        private void startRecordTimer() {
            this.stopRecordTimer();
            mMiniTimer = new MiniTimer(this);
        }

        /**
         * 录音器真正进入录制状态时记录开始时间
         */
        public void setRealTimeStart() {
            // Only the first RECORDING report sets the start time; later reports keep the
            // original, so the elapsed time is not reset.
            if (mMiniTimer != null && mMiniTimer.mRealTimeStart <= 0) {
                mMiniTimer.setRealTimeStart(System.currentTimeMillis());
            }
        }

        /**
         * Reads the duration before dropping the timer; it returns 0 if no timer exists or the
         * real start was never reported.
         */
        private long stopRecordTimer() {
            long duration = 0;
            if (mMiniTimer != null) {
                mMiniTimer.setAbort();
                duration = mMiniTimer.getDuration();
                mMiniTimer = null;
            }
            return duration;
        }

        /**
         * Replaces any running player, so each playback starts a fresh ExoPlayer from position
         * zero.
         */
        private void startPlayer() {
            this.stopPlayer();
            mMiniPlayer = new MiniPlayer(this);
        }

        private void stopPlayer() {
            if (mMiniPlayer != null) {
                mMiniPlayer.setAbort();
                mMiniPlayer = null;
            }
        }

        // 是否处理了系统的 back 按键
        public synchronized boolean onBackPressed() {
            // While recording, the key is always consumed but stops the recording only after 1 s,
            // so the panel stays open during short takes. Playing returns to complete, and
            // complete or idle lets the caller hide the panel.
            boolean handled = false;
            switch (mState) {
                case STATE_RECORDING:
                    handled = true;
                    if (mProgress.getTotal() < MIN_RECORD_DURATION) {
                        if (DEBUG) {
                            Timber.v("onBackPressed, current is STATE_RECORDING, but record duration too small:%s, required min:%s",
                                    mProgress.getTotal(), MIN_RECORD_DURATION);
                        }
                    } else {
                        setState(STATE_COMPLETE);
                    }
                    break;
                case STATE_COMPLETE:
                    break;
                case STATE_PLAYING: {
                    handled = true;
                    setState(STATE_COMPLETE);
                    break;
                }
            }
            return handled;
        }

        // 根据当前的状态执行默认的下一步操作
        public synchronized boolean toNextStateDefault() {
            // Returns true only when the state actually changed. A take shorter than 1 s, a
            // pending MP3 file, or the idle state leaves it unchanged.
            boolean success = false;
            switch (mState) {
                case STATE_RECORDING: {
                    if (mProgress.getTotal() < MIN_RECORD_DURATION) {
                        if (DEBUG) {
                            Timber.v("ignore toNextStateDefault, current is STATE_RECORDING, but record duration too small:%s, required min:%s",
                                    mProgress.getTotal(), MIN_RECORD_DURATION);
                        }
                    } else {
                        success = true;
                        setState(STATE_COMPLETE);
                    }
                    break;
                }
                case STATE_COMPLETE: {
                    if (mWaitingForResultFile) {
                        TipUtil.show("录音文件保存中，请稍后.");
                        if (DEBUG) {
                            Timber.v("ignore.toNextStateDefault, current is STATE_COMPLETE, but mWaitingForResultFile is true.");
                        }
                    } else {
                        success = true;
                        setState(STATE_PLAYING);
                    }
                    break;
                }
                case STATE_PLAYING: {
                    success = true;
                    setState(STATE_COMPLETE);
                    break;
                }
                default:
                    if (DEBUG) {
                        Timber.v("ignore toNextStateDefault, state:%s", mState);
                    }
                    break;
            }

            return success;
        }

        /**
         * Setting the current state again does nothing. Otherwise the views are updated with
         * stateChanged true before the audio side changes, and the audio side may then call
         * setDuration and trigger another redraw.
         */
        public synchronized void setState(int state) {
            if (this.mState == state) {
                return;
            }
            this.mState = state;
            syncUiWithState(true);
            syncRecorderState();
        }

        public synchronized int getState() {
            return mState;
        }

        public void setVoiceNoisy(float voiceNoisy) {
            mVoiceNoisy = voiceNoisy;
            this.syncUiWithState(false);
        }

        /**
         * A total that shrinks, for example the MP3 length coming in below the timer's measure, is
         * logged but still applied.
         */
        public void setDuration(long duration) {
            if (mProgress.getTotal() > duration) {
                Timber.e("mProgress total changed %s -> %s", mProgress.getTotal(), duration);
            }
            mProgress.setTotal(duration);
        }

        public void setPlayPosition(long duration, long position) {
            // The position must not exceed the duration; MiniPlayer clamps before calling, so this
            // rejects only other callers' values.
            if (duration < position) {
                Timber.e("ignore. invalid setPlayPosition value [%s/%s]", position, duration);
                return;
            }

            if (mProgress.getTotal() > duration) {
                Timber.e("mProgress total changed %s -> %s", mProgress.getTotal(), duration);
            }
            mProgress.set(duration, position);
        }

        /**
         * Reached from the player's end-of-playback callback; if the user has already left
         * playing, the event is ignored.
         */
        private synchronized void onPlayComplete() {
            if (mState == STATE_PLAYING) {
                setState(STATE_COMPLETE);
            } else {
                Timber.e("ignore. onPlayComplete mState is not STATE_PLAYING %s", mState);
            }
        }

        /**
         * 根据当前状态更新 UI 内容
         *
         * @param stateChanged 状态是否发生了改变
         */
        private void syncUiWithState(boolean stateChanged) {
            // With stateChanged true it also resets the buttons, the image and the indicator
            // color; every call refreshes the time and the level. Idle and recording hide both
            // buttons, so close and select are reachable only after a take is complete.
            switch (mState) {
                case STATE_IDLE: {
                    if (stateChanged) {
                        ViewUtil.setVisibilityIfChanged(mBtnClose, View.INVISIBLE);
                        ViewUtil.setVisibilityIfChanged(mBtnSelect, View.INVISIBLE);
                        mVoiceProgressImageView.setImageResource(R.mipmap.ic_im_k_voice_recording);
                        mVoiceProgressImageView.setProgress(0);
                    }

                    mVoicePlayTimeView.setTime(0);
                    mVoicePlayTimeView.setVoiceIndicatorProgress(0f);
                    break;
                }
                case STATE_RECORDING: {
                    if (stateChanged) {
                        ViewUtil.setVisibilityIfChanged(mBtnClose, View.INVISIBLE);
                        ViewUtil.setVisibilityIfChanged(mBtnSelect, View.INVISIBLE);
                        mVoiceProgressImageView.setImageResource(R.mipmap.ic_im_k_voice_recording);
                        mVoiceProgressImageView.setProgress(0);
                        mVoicePlayTimeView.setVoiceIndicatorColor(0xFFFE5A7A);
                    }

                    mVoicePlayTimeView.setTime(mProgress.getTotal());
                    mVoicePlayTimeView.setVoiceIndicatorProgress(mVoiceNoisy);
                    // Each refresh during recording stores the current level under the
                    // elapsed-time bucket for later replay.
                    if (mVoiceNoisyPool != null) {
                        mVoiceNoisyPool.add(mProgress.getTotal(), mVoiceNoisy);
                    }

                    // Past 60 s, recording stops through the normal transition; synchronized locks
                    // are reentrant, so calling it from inside setState cannot deadlock.
                    if (mProgress.getTotal() > MAX_RECORD_DURATION) {
                        this.toNextStateDefault();
                    }
                    break;
                }
                case STATE_COMPLETE: {
                    if (stateChanged) {
                        ViewUtil.setVisibilityIfChanged(mBtnClose, View.VISIBLE);
                        ViewUtil.setVisibilityIfChanged(mBtnSelect, View.VISIBLE);
                        mVoiceProgressImageView.setImageResource(R.mipmap.ic_im_k_voice_complete);
                        mVoiceProgressImageView.setProgress(0);
                    }

                    mVoicePlayTimeView.setTime(mProgress.getTotal());
                    mVoicePlayTimeView.setVoiceIndicatorProgress(0f);
                    break;
                }
                case STATE_PLAYING: {
                    if (stateChanged) {
                        ViewUtil.setVisibilityIfChanged(mBtnClose, View.VISIBLE);
                        ViewUtil.setVisibilityIfChanged(mBtnSelect, View.VISIBLE);
                        mVoiceProgressImageView.setImageResource(R.mipmap.ic_im_k_voice_playing);
                        mVoicePlayTimeView.setVoiceIndicatorColor(0xFF55EAD6);
                    }

                    mVoiceProgressImageView.setProgress(mProgress.getPercent());
                    mVoicePlayTimeView.setTime(mProgress.getCurrent());

                    // Replays the level recorded at the same 100 ms bucket; playback at 1234 ms
                    // reads bucket 1200, and missing buckets show 0.
                    float voiceNoisy = mVoiceNoisyPool == null ? 0 : mVoiceNoisyPool.get(mProgress.getCurrent(), 0f);
                    mVoicePlayTimeView.setVoiceIndicatorProgress(voiceNoisy);
                    break;
                }
            }
        }

        /**
         * 根据当前状态更新音频播放录制内容(开始录音，结束录音，开始播放，结束播放)
         */
        private void syncRecorderState() {
            // Recording starts the audio only when no recorder exists yet. Complete either stops
            // recording (timer present) or stops playback (no timer). Playing starts a player, and
            // idle tears everything down.
            switch (mState) {
                case STATE_RECORDING: {
                    if (mAudioRecorder == null) {
                        // The temp file is used only to locate the temp directory, where
                        // RecordManager writes its own MP3.
                        File tmpFile = TmpFileManager.getInstance().createNewTmpFileQuietly(null, null);
                        if (tmpFile == null) {
                            TipUtil.show("无法创建录音文件");
                            Timber.e(new IllegalAccessError("tmpFile is null"));
                        } else {
                            // If the temp file cannot be created, the state stays recording
                            // without a recorder or a timer, so the total stays 0 and the 1 s
                            // minimum blocks every stop.
                            this.mVoiceFileDir = tmpFile.getParentFile();
                            // 真正开始录制
                            mAudioRecorder = new LocalMp3Recorder(this);
                            mVoiceNoisyPool = new VoiceNoisyPool();
                            this.startRecordTimer(); // 开始计时
                        }
                    }
                    break;
                }
                case STATE_COMPLETE: {
                    if (mAudioRecorder != null) {
                        if (mMiniTimer != null) {
                            // 录音完成
                            setDuration(stopRecordTimer());
                            // The flag is set before stop() so that the result callback, which
                            // arrives later on the UI thread, finds the recorder complete and
                            // waiting.
                            mWaitingForResultFile = true;
                            mAudioRecorder.stop();
                        } else {
                            // Coming back from playback: the player is released and the position
                            // reset to 0, so the time view shows the full length again.
                            this.stopPlayer();
                            mProgress.setCurrent(0L);
                        }
                    } else {
                        TipUtil.show("录音无效");
                        Timber.e(new IllegalAccessError("mAudioRecorder is null"));
                    }
                    break;
                }
                case STATE_PLAYING: {
                    if (mAudioRecorder != null) {
                        if (DEBUG) {
                            Timber.v("STATE_PLAYING startPlayer");
                        }
                        this.startPlayer();
                    } else {
                        TipUtil.show("录音无效");
                        Timber.e(new IllegalAccessError("mAudioRecorder is null"));
                    }
                    break;
                }
                // Idle and any unknown state release every resource; mAudioRecorder is nulled so a
                // later recording state would start a fresh recorder.
                default: {
                    this.stopRecordTimer();
                    this.stopPlayer();
                    if (mAudioRecorder != null) {
                        mAudioRecorder.setAbort();
                        mAudioRecorder = null;
                    }
                    break;
                }
            }
        }

        /**
         * Dropping to idle is the whole teardown, so close needs nothing beyond the state change.
         */
        @Override
        public void close() {
            this.setState(STATE_IDLE);
        }
    }

    /**
     * Every 100 ms on the UI thread it writes the elapsed recording time into the recorder's
     * total, until it is aborted or the recorder is gone.
     */
    private static class MiniTimer extends WeakAbortSignal implements Runnable {

        private static final long DELAY = 100L;

        /**
         * Stays 0 until the recorder reports it is recording, so getDuration and each tick report
         * 0 ms until then.
         */
        private long mRealTimeStart;

        public MiniTimer(VoiceRecorder voiceRecorder) {
            super(voiceRecorder);
            // The loop starts from the constructor, so creating a MiniTimer is enough to start it.
            Threads.postUi(this, DELAY);
        }

        public void setRealTimeStart(long realTimeStart) {
            this.mRealTimeStart = realTimeStart;
        }

        @Nullable
        private VoiceRecorder getVoiceRecorder() {
            return (VoiceRecorder) getObject();
        }

        /**
         * Wall-clock elapsed time: a start at 10 000 read at 12 500 gives 2 500 ms.
         */
        public long getDuration() {
            if (mRealTimeStart > 0) {
                return System.currentTimeMillis() - mRealTimeStart;
            }
            return 0;
        }

        @Override
        public void run() {
            VoiceRecorder voiceRecorder = this.getVoiceRecorder();
            if (this.isAbort()) {
                return;
            }
            if (voiceRecorder == null) {
                return;
            }
            // The next tick is posted only after a successful update, so abort ends the loop
            // within one 100 ms period.
            voiceRecorder.setDuration(this.getDuration());
            Threads.postUi(this, DELAY);
        }

    }

    /**
     * Plays mLastVoiceFile through ExoPlayer and polls its position every 100 ms into the
     * recorder's progress. The end of playback returns the recorder to complete.
     */
    private static class MiniPlayer extends WeakAbortSignal implements Runnable {

        private static final long DELAY = 100L;

        private SimpleExoPlayer mPlayer;

        public MiniPlayer(VoiceRecorder voiceRecorder) {
            super(voiceRecorder);
            // The listener is attached before prepare(), so the end-of-playback event cannot be
            // missed.
            mPlayer = ExoPlayerFactory.newSimpleInstance(ContextUtil.getContext());
            mPlayer.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (DEBUG) {
                        Timber.v("onPlayerStateChanged playWhenReady:%s, playbackState:%s", playWhenReady, playbackState);
                    }

                    // Only the ended state is acted on; the completion is moved to the UI thread,
                    // where the state machine's views are updated.
                    if (playbackState == Player.STATE_ENDED) {
                        Threads.runOnUi(() -> MiniPlayer.this.onPlayComplete());
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Timber.e(error, "MiniPlayer onPlayerError");
                }
            });
            // Reads the file delivered by the result callback, which playing requires, because the
            // complete state refuses to advance while the file is pending.
            mPlayer.prepare(new ProgressiveMediaSource.Factory(
                    new DefaultDataSourceFactory(ContextUtil.getContext(), "local"))
                    .createMediaSource(Uri.fromFile(voiceRecorder.mLastVoiceFile)));
            mPlayer.setPlayWhenReady(true);
            Threads.postUi(this, DELAY);
        }

        /**
         * Checks abort first, so a completion event arriving after the player was stopped does not
         * change the state.
         */
        private void onPlayComplete() {
            VoiceRecorder voiceRecorder = getVoiceRecorder();
            if (this.isAbort()) {
                return;
            }
            if (voiceRecorder == null) {
                return;
            }

            voiceRecorder.onPlayComplete();
        }

        @Nullable
        private VoiceRecorder getVoiceRecorder() {
            return (VoiceRecorder) getObject();
        }

        @Override
        public void run() {
            VoiceRecorder voiceRecorder = getVoiceRecorder();
            if (this.isAbort()) {
                return;
            }
            if (voiceRecorder == null) {
                return;
            }

            long position = mPlayer.getCurrentPosition();
            long duration = mPlayer.getDuration();
            // A negative duration means the length is not known yet, so it polls again without
            // updating the progress.
            if (duration < 0) {
                Threads.postUi(this, DELAY);
            } else {
                // The position is clamped to the duration so setPlayPosition never rejects it near
                // the end of the track.
                voiceRecorder.setPlayPosition(duration, position > duration ? duration : position);
                Threads.postUi(this, DELAY);
            }
        }

        /**
         * Aborting stops and releases the ExoPlayer, so a MiniPlayer cannot be reused after
         * setAbort.
         */
        @Override
        public void setAbort() {
            super.setAbort();
            mPlayer.stop();
            mPlayer.release();
        }
    }
}

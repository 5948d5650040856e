/*
 * Mixes two audio files into one MP3 off the main thread while a simulated progress counter runs.
 * createMixAudioTask runs mixAudio on an RxJava IO thread. There the first file is copied under a
 * .wav name and the second is converted to WAV by AndroidAudioConverter. AudioEditUtil mixes the
 * two WAVs into out.wav, which is then converted to MP3. Meanwhile a MiniTimer raises progress to
 * 95, holds it there until the MP3 conversion succeeds, then runs on to 100 and hands the MP3 path
 * to the listener.
 */
package com.evnotec.xiaomaiquan.moudle.publish.util;

import android.annotation.SuppressLint;
import android.os.Build;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.moudle.publish.bean.AudioBean;
import com.evnotec.xiaomaiquan.moudle.publish.listener.DecodeOperateInterface;
import com.evnotec.xiaomaiquan.utils.FileUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.ThreadUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.widget.voiceimput.MiniTimer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 音频任务创建器
 */
public class AudioTaskCreator implements Closeable {
    private static final String TAG = "AudioTaskCreator";

    /**
     * Must be set before createMixAudioTask runs, because every timer tick reports progress to it.
     */
    private OnDecodeComposeListener onDecodeComposeListener;
    private MiniTimer mMiniTimer;
    /**
     * The MP3 produced by the final conversion; the timer reads it when progress reaches 100.
     */
    private File mConvertedFile;
    private boolean isMp3ToWavSuccess;
    private boolean isComposeSuccess;
    /**
     * Set once the final MP3 exists; until then the timer holds progress at 95.
     */
    private boolean isWavToMp3Success;
    /**
     * Simulated percentage reported to the listener; it starts at 1 and the timer caps it at 100.
     */
    int progress = 1;

    @SuppressLint("CheckResult")
    public void createMixAudioTask(String path1,String path2,float progress1,float progress2) {
        // Wraps mixAudio in an Observable so the copies, conversions and mixing start on the IO
        // scheduler. The emitted value is ignored because progress and completion arrive through
        // the timer.
        Observable.just("").map(new Function<String, Object>() {
            @Override
            public Object apply(String s) throws Exception {
                mixAudio(path1,path2,progress1,progress2);
                return "";
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    //进度已经交由MiniTimer处理
                });
    }

    private void startRecordTimer() {
        mMiniTimer = new MiniTimer(this, 250);
        mMiniTimer.setOnMiniTimerListener(new MiniTimer.OnMiniTimerListener() {
            @Override
            public void onDuration(long totalTime) {
                // While the MP3 is not ready, the timer holds at 95 and reports the same value on
                // each tick. Example: starting from 1, ninety-four ticks reach 95; once
                // isWavToMp3Success is true, five more ticks give 96 through 100 and then
                // completion.
                if (progress >= 95 && !isWavToMp3Success) {
                    onDecodeComposeListener.onProgress(progress);
                } else {
                    progress = progress + 1;
                    if (progress >= 100) {
                        progress = 100;
                    }
                    onDecodeComposeListener.onProgress(progress);
                    //到100%时回调完成，并结束Timer
                    if (progress >= 100 && onDecodeComposeListener != null) {
                        // mConvertedFile is non-null here: progress only passes 95 after
                        // isWavToMp3Success is set, and that flag is set just after
                        // mConvertedFile.
                        onDecodeComposeListener.onComplete(mConvertedFile.getPath());
                    }
                    if (progress >= 100) {
                        // Stops ticking so that onComplete fires only once.
                        mMiniTimer.setAbort();
                        mMiniTimer = null;
                    }
                }
            }
        });
    }

    private void abortTimer() {
        // Posted to the UI thread because it is called from converter callbacks. After an abort
        // the listener gets no further progress and no onComplete, so its last value stays below
        // 100.
        ThreadUtils.runOnUiThread(() -> {
            if (mMiniTimer != null) {
                mMiniTimer.setAbort();
                mMiniTimer = null;
            }
        });
    }

    /**
     * 混合两段音频
     */
    private void mixAudio(String path1,String path2,float progress1,float progress2){
        // The timer starts before any work so progress is shown at once. Reaching 100 depends on
        // the final conversion below, not on elapsed time alone.
        startRecordTimer();
        String name1 = new File(path1).getName();
        // Replaces the extension with .wav, so bg.mp3 becomes bg.wav. A name without a dot makes
        // lastIndexOf return -1 and substring throw.
        String fileName1 = name1.substring(0,name1.lastIndexOf('.')) + ".wav";
        String name2 = new File(path2).getName();
        String fileName2 = name2.substring(0,name2.lastIndexOf('.')) + ".wav";
        String PATH_DECODE_BG = FileUtils.getAudioEditStorageDirectory() + File.separator + fileName1;
        String PATH_DECODE_SINGLE= FileUtils.getAudioEditStorageDirectory()+ File.separator + fileName2;
        KQLog.d("AudioDebug","path1:"+path1+" path2:"+path2+" destPath1:"+PATH_DECODE_BG+" destPath2:"+PATH_DECODE_SINGLE+" progress1:"+progress1+" progress2:"+progress2);

        // The first file is copied unchanged under its .wav name; only the second file goes
        // through conversion.
        FileUtils.copyFile(path1, PATH_DECODE_BG);
        File mp3File = new File(path2);
        long start = System.currentTimeMillis();
        IConvertCallback convertCallback1 = new IConvertCallback() {
            @Override
            public void onSuccess(File file) {
                isMp3ToWavSuccess = true;
                KQLog.d("AudioDebug", "convert to wav succuss");
                KQLog.d("AudioDebug", "背景mp3转wav耗时:" + (System.currentTimeMillis() - start) + " 毫秒");
                FileUtils.copyFile(file.getAbsolutePath(), PATH_DECODE_SINGLE);

                // If either expected file is missing, the timer stops and the task ends here.
                if (!FileUtils.checkFileExist(PATH_DECODE_BG)) {
                    ToastUtils.showShortToast("解码失败" + PATH_DECODE_BG);
                    abortTimer();
                    return;
                }
                if (!FileUtils.checkFileExist(PATH_DECODE_SINGLE)) {
                    ToastUtils.showShortToast("解码失败" + PATH_DECODE_SINGLE);
                    abortTimer();
                    return;
                }
                AudioBean bg_audio = getAudioFromPath(PATH_DECODE_BG);
                AudioBean single_audio = getAudioFromPath(PATH_DECODE_SINGLE);
                AudioBean currernt_audio = new AudioBean();
                // The mixed result goes to out.wav beside the copied first file, so every run
                // writes to that same name.
                currernt_audio.setPath(new File(new File(PATH_DECODE_BG).getParentFile(), "out.wav").getAbsolutePath());
                if (bg_audio != null && single_audio != null) {
                    long start = System.currentTimeMillis();
                    // The two float arguments pass through unchanged from createMixAudioTask;
                    // AudioEditUtil decides how they are applied.
                    AudioEditUtil.mixAudioWithSame(bg_audio, single_audio, currernt_audio, 0, progress1, progress2);
                    KQLog.d("AudioDebug", "合成背景wav和语音wav耗时:" + (System.currentTimeMillis() - start) + " 毫秒");
                } else {
                    // getAudioFromPath returns null for a missing or unparsable file, or on an SDK
                    // below Jelly Bean; the task stops in that case.
                    abortTimer();
                    return;
                }
                KQLog.d("AudioDebug", "合成完成");

                isComposeSuccess = true;
                //转mp3
                File fileSrc = new File(currernt_audio.getPath());
                long start3 = System.currentTimeMillis();
                IConvertCallback convertCallback = new IConvertCallback() {
                    @Override
                    public void onSuccess(File destMp3) {
                        mConvertedFile = destMp3;
                        isWavToMp3Success = true;
                        ThreadUtils.runOnUiThread(() -> {
                            if (mMiniTimer != null) {//加快计时，尽快走到100%
                                // Shortens the tick delay so the remaining steps from 95 to 100
                                // pass sooner.
                                mMiniTimer.setDelay(100);
                            }
                        });
                        KQLog.d("AudioDebug", "合成后wav转mp3v耗时:" + (System.currentTimeMillis() - start3) + " 毫秒");
                    }

                    @Override
                    public void onFailure(Exception error) {
                        KQLog.e(TAG, error.toString());
                        abortTimer();
                    }
                };
                // Keeps a strong reference in a field. The wrapper holds only a weak one, so
                // without this field the callback could be collected before the converter reports.
                mInnerCallback = convertCallback;
                AndroidAudioConverter.with(KQApplication.getApp())
                        .setFile(fileSrc)
                        .setFormat(AudioFormat.MP3)
                        .setCallback(new IConvertCallbackWrapper(mInnerCallback))
                        .convert();
            }

            @Override
            public void onFailure(Exception error) {
                KQLog.e(TAG, error.toString());
                KQLog.d("AudioDebug", "convert to wav onFailure:" + error.toString());
                abortTimer();
            }
        };
        // Same strong-reference role as mInnerCallback, here for the first conversion.
        mOutCallback = convertCallback1;
        AndroidAudioConverter.with(KQApplication.getApp())
                .setFile(mp3File)
                .setFormat(AudioFormat.WAV)
                .setCallback(new IConvertCallbackWrapper(mOutCallback))
                .convert();
    }

    /**
     * 解码音乐
     */
    private void decodeAudio(String inputPath,String outputPath, DecodeOperateInterface callback) {
        File file = new File(inputPath);
        // Removes any old output and makes sure the parent folder exists before DecodeEngine
        // writes to it.
        if (FileUtils.checkFileExist(outputPath)) {
            FileUtils.deleteFile(new File(outputPath));
        }
        FileUtils.confirmFolderExist(new File(outputPath).getParent());
        DecodeEngine.getInstance().convertMusicFileToWaveFile(inputPath, outputPath, callback);
    }

    /**
     * 获取音乐数据
     */
    private AudioBean getAudioFromPath(String path) {
        // Null means no usable audio: the file is missing, the SDK is below Jelly Bean, or parsing
        // threw.
        if (!FileUtils.checkFileExist(path)) return null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                AudioBean bean = AudioBean.createAudioFromFile(new File(path));
                return bean;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setOnDecodeComposeListener(OnDecodeComposeListener onDecodeComposeListener) {
        this.onDecodeComposeListener = onDecodeComposeListener;
    }

    @Override
    public void close() throws IOException {
        // Stops the timer on the calling thread, whereas abortTimer posts to the UI thread.
        if (mMiniTimer != null) {
            mMiniTimer.setAbort();
            mMiniTimer = null;
        }
        // Once these are cleared the wrappers hold the only references, which are weak, so
        // converter results that arrive after the callbacks are collected are dropped.
        mOutCallback = null;
        mInnerCallback = null;
    }

    /**
     * onProgress receives values from 1 to 100; onComplete receives the MP3 path once, right after
     * 100.
     */
    public interface OnDecodeComposeListener {
        void onProgress(int progress);
        void onComplete(String outputPath);
    }

    /**
     * Forwards converter results to a weakly held callback and drops them if that callback is
     * gone.
     */
    private static class IConvertCallbackWrapper implements IConvertCallback {
        private final WeakReference<IConvertCallback> mOut;

        private IConvertCallbackWrapper(IConvertCallback out) {
            mOut = new WeakReference<>(out);
        }

        @Override
        public void onSuccess(File file) {
            IConvertCallback callback = mOut.get();
            if (callback != null) {
                callback.onSuccess(file);
            }
        }

        @Override
        public void onFailure(Exception e) {
            IConvertCallback callback = mOut.get();
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }
    private IConvertCallback mOutCallback;
    private IConvertCallback mInnerCallback;
}

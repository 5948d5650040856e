/*
 * Records a voice clip of 5 to 60 seconds over a chosen background image and, when a long enough
 * clip is ready, opens the voice editor with the audio file and that image. The record view
 * toggles a MyVoiceRecoeder between start and stop. The recorder's callbacks drive the timeline,
 * the time label and the length checks. isComplete links onComplete to composeComplete, so the
 * editor opens only for a clip that passed the length check. OnIsRecordListener tells the host
 * whether recording is running.
 */
package com.evnotec.xiaomaiquan.moudle.publish.fragment;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseFragment;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalImageData;
import com.evnotec.xiaomaiquan.moudle.publish.edit.EditorVoiceActivity;
import com.evnotec.xiaomaiquan.moudle.publish.util.TimeFormatterUtils;
import com.evnotec.xiaomaiquan.moudle.publish.view.PublishBgView;
import com.evnotec.xiaomaiquan.moudle.publish.view.PublishRecoderView;
import com.evnotec.xiaomaiquan.moudle.publish.view.RecordTimelineView;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.widget.voiceimput.MyVoiceRecoeder;
import com.zlw.main.recorderlib.recorder.RecordHelper;

import java.io.File;

public class PublishVoiceFragment extends XMLBaseFragment {
    private PublishRecoderView mPublishRecoderView;
    private MyVoiceRecoeder voiceRecorder;
    private RecordTimelineView timelineView;
    private TextView time_text;
    private PublishBgView mPublishBgView;
    private View aliyun_back, record_title_view;
    /**
     * Set only by onComplete for a clip of at least minTime, and cleared on each new start;
     * composeComplete opens the editor only while it is true.
     */
    private boolean isComplete;
    /**
     * Both limits are in milliseconds (5000 and 60000) and are compared directly with the
     * durations the recorder reports.
     */
    private int minTime = 5 * 1000;
    private int maxTime = 60 * 1000;
    private SVGAImageView waveView;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_publish_voice_layout;
    }

    @Override
    protected void initView(View root) {
        mPublishRecoderView = getView(R.id.mPublishRecoderView);
        timelineView = getView(R.id.mRecordTimeView);
        time_text = getView(R.id.time_text);
        record_title_view = getView(R.id.record_title_view);
        mPublishBgView = getView(R.id.mPublishBgView);
        aliyun_back = getView(R.id.aliyun_back);
        waveView = getView(R.id.mSVGAImageView);
    }

    @Override
    protected void initData() {
        StatusBarUtil.setPaddingSmart(getContext(), record_title_view);
        voiceRecorder = new MyVoiceRecoeder();
        timelineView.setMinDuration(minTime);
        timelineView.setMaxDuration(maxTime);
        timelineView.setColor(R.color.C57F3DE, R.color.colorPrimary, R.color.white, R.color.CCCFFFFFF);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPublishBgView.changeBg();
    }

    @Override
    protected void initListener() {
        aliyun_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        //录制按钮
        mPublishRecoderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than RECORDING counts as idle, so one tap starts recording and
                // the next tap stops it.
                if (voiceRecorder.getRecordState() != RecordHelper.RecordState.RECORDING) {
                    isComplete = false;
                    if (null != onIsRecordListener)
                        onIsRecordListener.OnBack(true);
                    ViewUtils.hideView(record_title_view);
                    ViewUtils.showView(waveView);
                    voiceRecorder.start();
                    mPublishRecoderView.play();
                    // Resets the timeline and label so a new take does not show the previous
                    // take's progress.
                    timelineView.setDuration(0);
                    time_text.setText("");
                } else {
                    // Stopping only ends capture; whether the clip is kept is decided later in
                    // onComplete and composeComplete.
                    voiceRecorder.stop();
                    mPublishRecoderView.pause();
                    ViewUtils.showView(record_title_view);
                    if (null != onIsRecordListener)
                        onIsRecordListener.OnBack(false);
                }
            }
        });
        voiceRecorder.setOnVoiceRecorderListener(new MyVoiceRecoeder.OnVoiceRecorderListener() {
            @Override
            public void onStateChange(RecordHelper.RecordState state) {

            }

            @Override
            public void composeComplete(File file) {
                // The wave animation is hidden for every finished file, including clips rejected
                // as too short.
                ViewUtils.hideView(waveView);
                // A short clip leaves isComplete false, so its file is dropped here; the finishing
                // check keeps the editor from starting after the activity has begun to close.
                if (isComplete && !getActivity().isFinishing()) {
                    ViewUtils.showView(record_title_view);
                    if (null != onIsRecordListener)
                        onIsRecordListener.OnBack(false);
                    KQLog.i("onRecording:", file.getPath() + "");
                    releaseView();
                    time_text.setText("");

                    LocalImageData image = new LocalImageData();
                    image.url = mPublishBgView.getImage().path;
                    image.width = mPublishBgView.getImage().width;
                    image.height = mPublishBgView.getImage().height;
                    EditorVoiceActivity.start(getContext(), file.getPath(), image);
                }
            }

            @Override
            public void onData(byte[] data) {
            }

            @Override
            public void onFftData(byte[] data) {

            }

            @Override
            public void onDuration(long duration) {
                timelineView.setDuration((int) duration);
                time_text.setText(TimeFormatterUtils.formatSecondTime(duration));
                // Stops automatically at the 60000 ms cap; for example, a reported duration of
                // 60000 triggers stop() without a tap.
                if (duration >= maxTime) {
                    voiceRecorder.stop();
                }
            }

            @Override
            public void onComplete(long duration) {
                mPublishRecoderView.pause();
                // A 4000 ms take is under the 5000 ms minimum, so the timeline is cleared and a
                // retry message is shown.
                if (duration < minTime) {
                    releaseView();
                    time_text.setText("录音不足5s，请重新录制");
                    // Clears the message after one second on the looper of the thread that created
                    // the Handler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            time_text.setText("");
                        }
                    }, 1000);
                } else {
                    isComplete = true;
                }
            }
        });
        mPublishBgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the background so it cannot react while this screen is
                // in use.
                return true;
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Changes the background when the fragment is hidden, so it shows a different image when
        // displayed again.
        if (hidden) {
            mPublishBgView.changeBg();
        }
    }

    private void releaseView() {
        timelineView.setDuration(0);
    }

    private OnIsRecordListener onIsRecordListener;

    public void setOnIsRecordListener(OnIsRecordListener onIsRecordListener) {
        this.onIsRecordListener = onIsRecordListener;
    }

    public interface OnIsRecordListener {
        /**
         * Receives true when recording starts and false when it is stopped by tap or a kept clip
         * is finished.
         */
        void OnBack(boolean isRecord);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the recorder when the fragment is destroyed.
        if (voiceRecorder != null)
            voiceRecorder.release();
    }
}

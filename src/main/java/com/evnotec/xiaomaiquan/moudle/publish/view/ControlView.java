/*
 * Inflates the recording control layout, relays taps on its child views to a ControlViewListener,
 * and turns touches on the record button into start, stop or photo callbacks. The owner pushes the
 * current state in through setters: record state, shot mode, camera and flash, whether a clip
 * exists, and which panels are open. Each setter reruns the update method it affects, so
 * visibility, enabled flags and icons always follow the latest fields. In chat mode a press must
 * be held for 500 ms before recording starts. Releasing earlier cancels the pending start and asks
 * for a photo instead. With no listener set, the handlers skip their callbacks, though the flash
 * toggle still updates its own view.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.publish.bean.RecordMode;
import com.evnotec.xiaomaiquan.moudle.publish.bean.RecordState;
import com.evnotec.xiaomaiquan.moudle.publish.record.ShotModle;
import com.evnotec.xiaomaiquan.moudle.publish.util.ControlViewListener;
import com.evnotec.xiaomaiquan.moudle.publish.util.FastClickUtil;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.TextDrawableUtil;

/**
 * control view基本都交互效果
 */
public class ControlView extends RelativeLayout implements View.OnTouchListener {
    private static final String TAG = ControlView.class.getSimpleName();
    /**
     * 每屏显示的最大的item数量
     */
    private static final int MAX_ITEM_COUNT = 5;
    /**
     * 录制模式
     */
    private RecordMode recordMode = RecordMode.SINGLE_CLICK;
    /**
     * Set by the owner once a clip has been recorded; it hides the music picker, shows delete and
     * complete, hides the pickers outside chat, and blocks the photo callback on a short chat tap.
     */
    private boolean hasRecordPiece = false;
    /**
     * Read only by updateCompleteView to pick the next button's enabled and selected state and its
     * icon.
     */
    private boolean canComplete = false;
    /**
     * While true, updateAllViews hides this whole control view.
     */
    private boolean isMusicSelViewShow = false;
    /**
     * While true, updateBottomView hides the bottom record layout.
     */
    private boolean isEffectSelViewShow = false;
    private FlashType flashType = FlashType.OFF;
    /**
     * Only BACK makes the flash switch clickable; FRONT greys it out whatever flashType holds.
     */
    private CameraType cameraType = CameraType.FRONT;
    /**
     * Starts as STOP; READY hides the whole view, and setRecordState stores a RECORDING request
     * made from READY as COUNT_DOWN_RECORDING.
     */
    private RecordState recordState = RecordState.STOP;
    //是否开启的倒计时,这样会有两个状态,倒计时和点击完成
    private boolean isCountDownRecording = false;
    /* 是否开始接收数据 */
    private boolean isRecording = false;
    private TextView aliyunSwitchLight;
    private TextView aliyunSwitchCamera;
    private ImageView aliyunComplete;
    private View aliyunBack;
    private LinearLayout aliyunRecordLayoutBottom;
    private TextView aliyunRecordDuration;
    private PublishRecoderView aliyunRecordBtn;
    private FrameLayout aliyunDelete;
    private TextView llBeautyFace;
    private View mTitleView;
    private ChoiceMusicTabView mAlivcMusic;
    private ControlViewListener mListener;
    /**
     * Screen width split into MAX_ITEM_COUNT equal slots; for example, 1080 px wide gives 216.
     */
    private int itemWidth;
    private View functionChoiceView;
    private TextView aliyun_switch_filter;
    private ShotModle shotModle = ShotModle.PUBLISH;
    private View pictureChoiceView;
    private View uploadVideoView;
    /**
     * 剪辑的开关的默认状态
     */
    private boolean isNeedClip;
    /**
     * Reset to false on each chat press and set to true when the delayed runnable fires; on
     * release it decides between the photo path and handUp.
     */
    private boolean isDelayedComplete = false;

    // 聊天模式下长按超过延时后才开始录制
    Runnable runnable = new Runnable() {
        // Sets the flag before calling startRecording, so the release goes to handUp even when
        // startRecording's own checks skip the start callback.
        @Override
        public void run() {
            isDelayedComplete = true;
            startRecording();
        }
    };
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the delayed
     * runnable runs on that same thread.
     */
    Handler handler = new Handler();

    public ControlView(Context context) {
        this(context, null);
    }

    public ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain to this one, so init runs exactly once on every creation
     * path.
     */
    public ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: the layout must be inflated with attachToRoot true before assignViews can
     * find children, and listeners need those views. updateAllViews then applies the default STOP
     * state, which leaves the view visible.
     */
    private void init() {
        calculateItemWidth();
        LayoutInflater.from(getContext()).inflate(R.layout.aliyun_svideo_view_control, this, true);
        assignViews();
        setViewListener();
        updateAllViews();
    }

    /**
     * Each id must exist in the inflated layout, because setViewListener dereferences every one of
     * these fields.
     */
    private void assignViews() {
        aliyunSwitchLight = findViewById(R.id.aliyun_switch_light);
        aliyunSwitchCamera = findViewById(R.id.aliyun_switch_camera);
        aliyunComplete = findViewById(R.id.aliyun_complete);
        aliyunBack = findViewById(R.id.aliyun_back);
        aliyunRecordLayoutBottom = findViewById(R.id.aliyun_record_layout_bottom);
        aliyunRecordDuration = findViewById(R.id.aliyun_record_duration);
        aliyunRecordBtn = findViewById(R.id.aliyun_record_bg);
        aliyunDelete = findViewById(R.id.aliyun_delete);
        llBeautyFace = findViewById(R.id.ll_beauty_face);
        mTitleView = findViewById(R.id.alivc_record_title_view);
        mAlivcMusic = findViewById(R.id.alivc_music);
        functionChoiceView = findViewById(R.id.aliyun_function_choice);
        aliyun_switch_filter = findViewById(R.id.aliyun_switch_filter);

        pictureChoiceView = findViewById(R.id.picture_choice);

        uploadVideoView  = findViewById(R.id.upload_video);
    }

    /**
     * Most handlers drop repeated taps through AntiShakeUtils.isInvalidClick first; delete,
     * picture and upload forward with no such check.
     */
    private void setViewListener() {
        aliyunBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                if (mListener != null) {
                    mListener.onBackClick();
                }
            }
        });

        aliyunSwitchLight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                // ON becomes OFF, and any other value becomes ON; the view updates before the
                // listener hears the new value.
                if (flashType == FlashType.ON) {
                    flashType = FlashType.OFF;
                } else {
                    flashType = FlashType.ON;
                }
                updateLightSwitchView();
                if (mListener != null) {
                    mListener.onLightSwitch(flashType);
                }
            }
        });

        aliyunSwitchCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                if (mListener != null) {
                    mListener.onCameraSwitch();
                }
            }
        });

        aliyunComplete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                if (mListener != null) {
                    mListener.onNextClick();
                }
            }
        });

        llBeautyFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Here the repeat-tap check runs only when a listener exists.
                    if (AntiShakeUtils.isInvalidClick(v)) {
                        return;
                    }
                    mListener.onBeautyFaceClick();
                }
            }
        });

        aliyun_switch_filter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (AntiShakeUtils.isInvalidClick(v)) {
                        return;
                    }
                    mListener.onFilterClick();
                }
            }
        });
        mAlivcMusic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                if (mListener != null) {
                    mListener.onMusicClick();
                }
            }
        });
        aliyunDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteClick();
                }
            }
        });
        // The record button uses touches rather than clicks, so onTouch below handles press and
        // release separately.
        aliyunRecordBtn.setOnTouchListener(this);

        pictureChoiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPhotoChoiceListener();
                }
            }
        });
        uploadVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onVideoChoiceListener();
                }
            }
        });
    }

    private void startRecording() {
        // All four conditions must hold, so only chat mode with long-press can start here, and
        // only when no data is being received yet. In other modes the press does nothing, and
        // recording starts on release in handUp's last branch.
        if (recordState != RecordState.COUNT_DOWN_RECORDING && recordMode == RecordMode.LONG_PRESS && shotModle == ShotModle.CHAT && !isRecording) {
            if (mListener != null) {
                mListener.onStartRecordClick();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed when FastClickUtil reports a conflicting
        // click.
        if (FastClickUtil.isRecordWithOtherClick()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {


            // Each chat press clears the flag and schedules the start 500 ms later.
            if (shotModle == ShotModle.CHAT) {
                isDelayedComplete = false;
                handler.postDelayed(runnable, 500);
            } else {
                startRecording();
            }

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // A release at 300 ms finds the flag still false: the pending start is removed and,
            // with no clip yet, onTakePhotoListener fires. A release at 700 ms finds it true and
            // goes to handUp.
            if (shotModle == ShotModle.CHAT) {
                if (!isDelayedComplete) {
                    handler.removeCallbacks(runnable);
                    if (mListener != null && !hasRecordPiece) {
                        mListener.onTakePhotoListener();
                    }
                } else {
                    handUp();
                }
            } else {
                handUp();
            }

        }
        // Every event that passes the first check is consumed, including moves, which keeps the
        // button receiving the whole gesture.
        return true;
    }

    /**
     * The branches are tried in order. A count-down recording stops. A chat long press stops only
     * if the state is RECORDING and otherwise does nothing. A plain RECORDING stops. Any other
     * state starts recording unless data is already flowing.
     */
    private void handUp() {
        if (recordState == RecordState.COUNT_DOWN_RECORDING) {
            if (mListener != null) {
                mListener.onStopRecordClick();
                // The listener is told first, then the state is set to STOP, which refreshes every
                // view through updateAllViews.
                setRecordState(RecordState.STOP);
                if (hasRecordPiece) {
                    setHasRecordPiece(true);
                }
            }
        } else if (recordMode == RecordMode.LONG_PRESS && shotModle == ShotModle.CHAT && isDelayedComplete) {
            if (mListener != null && recordState == RecordState.RECORDING) {
                //停止录制
                mListener.onStopRecordClick();
                setRecordState(RecordState.STOP);
                if (hasRecordPiece) {
                    setHasRecordPiece(true);
                }
            }
        } else if (recordState == RecordState.RECORDING) {
            if (mListener != null) {
                mListener.onStopRecordClick();
                setRecordState(RecordState.STOP);
                if (hasRecordPiece) {
                    setHasRecordPiece(true);
                }
            }
        } else {
            if (mListener != null && !isRecording) {
                mListener.onStartRecordClick();
            }
        }
    }

    private void recordBtnScale(boolean play) {
        if (play) {
            // true calls play on the record button, and false calls pause.
            aliyunRecordBtn.play();
        } else {
            aliyunRecordBtn.pause();
        }
    }

    /**
     * 计算contentView中ListView的每个Item的宽度
     */
    private void calculateItemWidth() {
        itemWidth = getResources().getDisplayMetrics().widthPixels / MAX_ITEM_COUNT;
    }

    /**
     * 根据输入状态,更新所有View的状态
     */
    private void updateAllViews() {
        // Child updates are skipped while hidden, so they only catch up on a later call that makes
        // the view visible again.
        if (isMusicSelViewShow || recordState == RecordState.READY) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            updateBottomView();
            updateTittleView();
        }
    }

    //更新头部View的内容
    private void updateTittleView() {
        // The title bar and its light, music and complete views are shown and refreshed only in
        // STOP.
        if (recordState == RecordState.STOP) {
            mTitleView.setVisibility(VISIBLE);
            //设置状态
            updateLightSwitchView();

            //更新音乐选择View的
            updateMusicSelView();

            //更新完成状态View的状态
            updateCompleteView();

        } else {
            mTitleView.setVisibility(GONE);
        }
    }

    /**
     * 更新完成状态View的状态
     */
    private void updateCompleteView() {
        if (canComplete) {
            aliyunComplete.setSelected(true);
            aliyunComplete.setEnabled(true);
            aliyunComplete.setImageResource(R.mipmap.alivc_svideo_icon_next_complete);
        } else {
            aliyunComplete.setSelected(false);
            aliyunComplete.setEnabled(false);
            aliyunComplete.setImageResource(R.mipmap.alivc_svideo_icon_next_not_ready);
        }
    }

    /**
     * 更新MusicSelView的相关属性
     */
    private void updateMusicSelView() {
        // Once a clip exists, the music picker is hidden and made unclickable so the track cannot
        // be changed.
        if (hasRecordPiece) {
            mAlivcMusic.setClickable(false);
            mAlivcMusic.setVisibility(GONE);
        } else {
            mAlivcMusic.setVisibility(VISIBLE);
            mAlivcMusic.setClickable(true);
        }
    }

    private void setImageColorFilter(ImageView imageView, int color) {
        if (imageView != null) {
            // color is a resource id, resolved through ContextCompat before it is applied as the
            // filter.
            imageView.setColorFilter(ContextCompat.getColor(getContext(), color));
        }
    }

    private void updateBottomView() {
        if (isEffectSelViewShow) {
            aliyunRecordLayoutBottom.setVisibility(View.GONE);
        } else {
            aliyunRecordLayoutBottom.setVisibility(View.VISIBLE);
            // updateRecordBtnView hides the duration text in STOP, and updateDeleteView then shows
            // the chat hint in it. Running them in this order lets the hint win when there is no
            // clip outside PUBLISH.
            updateRecordBtnView();
            updateDeleteView();
            if (recordState == RecordState.STOP) {
                llBeautyFace.setVisibility(VISIBLE);
                functionChoiceView.setVisibility(VISIBLE);
            } else {
                // INVISIBLE keeps their layout space while recording, so the bottom row does not
                // shift.
                llBeautyFace.setVisibility(INVISIBLE);
                functionChoiceView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 更新删除背景与Complete按钮的状态
     */
    private void updateDeleteView() {
        // Delete and complete appear only with a clip present and while neither recording state is
        // active.
        if (hasRecordPiece && recordState != RecordState.RECORDING
                && recordState != RecordState.COUNT_DOWN_RECORDING) {
            aliyunDelete.setVisibility(VISIBLE);
            aliyunComplete.setVisibility(VISIBLE);
        } else {
            aliyunDelete.setVisibility(GONE);
            aliyunComplete.setVisibility(GONE);
        }

        if (hasRecordPiece) {
            // In chat mode the pickers are left as they are; the no-clip branch has already hidden
            // them, because chat is not PUBLISH.
            if (shotModle != ShotModle.CHAT) {
                pictureChoiceView.setVisibility(GONE);
                uploadVideoView.setVisibility(GONE);
            }
        } else {
            if (shotModle == ShotModle.PUBLISH) {
                pictureChoiceView.setVisibility(VISIBLE);
                uploadVideoView.setVisibility(VISIBLE);
            } else {
                pictureChoiceView.setVisibility(GONE);
                uploadVideoView.setVisibility(GONE);
                aliyunRecordDuration.setVisibility(VISIBLE);
                aliyunRecordDuration.setText("轻触拍照 长按视频");
            }
        }
    }

    /**
     * 更新录制按钮相关属性
     */
    private void updateRecordBtnView() {
        if (recordState == RecordState.STOP) {
            recordBtnScale(false);
            aliyunRecordDuration.setVisibility(View.GONE);
        } else if (recordState == RecordState.COUNT_DOWN_RECORDING) {
            aliyunRecordDuration.setVisibility(View.VISIBLE);
            recordBtnScale(true);
        } else {
            aliyunRecordDuration.setVisibility(View.VISIBLE);
            recordBtnScale(true);
        }
    }

    /**
     * 更新LightSwitchView的相关属性
     */
    private void updateLightSwitchView() {
        if (cameraType == CameraType.FRONT) {
            // The front camera gets an unclickable switch with a disabled icon and translucent
            // white text.
            aliyunSwitchLight.setClickable(false);
            TextDrawableUtil.addDrawableTop(aliyunSwitchLight, R.mipmap.icon_light_unenable);
            aliyunSwitchLight.setTextColor(Color.parseColor("#99FFFFFF"));
        } else if (cameraType == CameraType.BACK) {
            aliyunSwitchLight.setClickable(true);
            aliyunSwitchLight.setTextColor(Color.parseColor("#FFFFFF"));
            // Both flash states stay selected; only the icon and the activated flag, false for ON
            // and true for OFF, tell them apart.
            switch (flashType) {
                case ON:
                    TextDrawableUtil.addDrawableTop(aliyunSwitchLight, R.mipmap.icon_open_light);
                    aliyunSwitchLight.setSelected(true);
                    aliyunSwitchLight.setActivated(false);
                    break;
                case OFF:
                    TextDrawableUtil.addDrawableTop(aliyunSwitchLight, R.mipmap.icon_light);
                    aliyunSwitchLight.setSelected(true);
                    aliyunSwitchLight.setActivated(true);
                    break;
                default:
                    break;
            }
        }
    }

    public FlashType getFlashType() {
        return flashType;
    }

    public void setFlashType(FlashType flashType) {
        this.flashType = flashType;
        updateLightSwitchView();
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public RecordState getRecordState() {
        // Folds COUNT_DOWN_RECORDING into RECORDING, so callers see one recording state.
        if (recordState.equals(RecordState.COUNT_DOWN_RECORDING) || recordState.equals(RecordState.RECORDING)) {
            return RecordState.RECORDING;
        } else {
            return recordState;
        }
    }

    public void setRecordState(RecordState recordState) {
        // For example, READY followed by RECORDING stores COUNT_DOWN_RECORDING, while STOP
        // followed by RECORDING stores RECORDING; any other value is stored as given.
        if (recordState == RecordState.RECORDING) {
            if (this.recordState == RecordState.READY) {
                this.recordState = RecordState.COUNT_DOWN_RECORDING;
            } else {
                this.recordState = recordState;
            }
        } else {
            this.recordState = recordState;
        }
        updateAllViews();
    }

    public void setRecording(boolean recording) {
        // Set by the owner; it gates onStartRecordClick in both startRecording and handUp.
        isRecording = recording;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setHasRecordPiece(boolean hasRecordPiece) {
        this.hasRecordPiece = hasRecordPiece;
        // Only the delete and music views are refreshed, not the title or the record button.
        updateDeleteView();
        updateMusicSelView();
    }

    public boolean isHasRecordPiece() {
        return hasRecordPiece;
    }

    public void setMusicSelViewShow(boolean musicSelViewShow) {
        isMusicSelViewShow = musicSelViewShow;
        updateAllViews();
    }

    public void setEffectSelViewShow(boolean effectSelViewShow) {
        // Only the bottom area is refreshed; the title keeps its current state.
        isEffectSelViewShow = effectSelViewShow;
        updateBottomView();
    }

    public void setRecordTime(String recordTime) {
        // Overwrites whatever the duration field holds, including the chat hint text.
        aliyunRecordDuration.setText(recordTime);
    }

    public void setControlViewListener(ControlViewListener listener) {
        mListener = listener;
    }

    public void setCameraType(CameraType cameraType) {
        // Changing camera leaves flashType as it is; switching to FRONT only greys out the switch.
        this.cameraType = cameraType;
        updateLightSwitchView();
    }

    /**
     * Only the next button's look changes; its visibility still depends on updateDeleteView.
     */
    public void setCompleteEnable(boolean showComplete) {
        this.canComplete = showComplete;
        updateCompleteView();
    }

    private void setRecordMode(RecordMode mode) {
        recordMode = mode;
    }

    public void setShotModle(ShotModle shotModle) {
        this.shotModle = shotModle;
        // Chat forces long-press mode and every other shot mode uses single click; startRecording
        // and handUp depend on this pairing.
        if (shotModle == ShotModle.CHAT) {
            setRecordMode(RecordMode.LONG_PRESS);
        } else {
            setRecordMode(RecordMode.SINGLE_CLICK);
        }
        // Only the delete, complete and picker views refresh here, so the picker visibility for
        // the new mode applies at once.
        updateDeleteView();
    }

    public void setMusicText(String musicName) {
        if (mAlivcMusic != null) {
            mAlivcMusic.setText(musicName);
        }

    }

    public void setNeedClip(boolean needClip) {
        isNeedClip = needClip;
    }
}

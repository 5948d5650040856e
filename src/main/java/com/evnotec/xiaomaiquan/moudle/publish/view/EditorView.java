/*
 * Hosts the video and picture editing screen of the publish flow. It previews an editing project
 * through the Aliyun editor on a SurfaceView, or shows a still picture with Glide. setParam or
 * setPicture must run after inflation; setParams creates the editor, sizes the preview, starts
 * playback and sets up music. Music is mixed into the editor for most ugctype values. For ugctype
 * 2 it plays through a shared ExoPlayer, and transitions are added between clips. The next button
 * saves a first-frame thumbnail, composes the project into a DCIM/Camera file, registers it with
 * PublishFetchManager, then posts an EventBus event or opens PublishActivity. The public onPause,
 * onResume and onDestroy pause, restart and release the editor, composer and player.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.aliyun.editor.EditorCallBack;
import com.aliyun.editor.EffectType;
import com.aliyun.qupai.editor.AliyunIBaseCompose;
import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.qupai.editor.impl.AliyunComposeFactory;
import com.aliyun.qupai.editor.impl.AliyunEditorFactory;
import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.EffectFilter;
import com.aliyun.svideo.sdk.external.struct.effect.TransitionBase;
import com.aliyun.svideo.sdk.external.struct.effect.TransitionCircle;
import com.aliyun.svideo.sdk.external.struct.effect.TransitionFade;
import com.aliyun.svideo.sdk.external.struct.effect.TransitionFiveStar;
import com.aliyun.svideo.sdk.external.struct.effect.TransitionShutter;
import com.aliyun.svideo.sdk.external.struct.effect.TransitionTranslate;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunThumbnailFetcherFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.idonans.lang.manager.TmpFileManager;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.common.FileDirManager;
import com.evnotec.xiaomaiquan.moudle.chat.mediaselector.MediaSelectorFinishEvent;
import com.evnotec.xiaomaiquan.moudle.publish.PublishActivity;
import com.evnotec.xiaomaiquan.moudle.publish.bean.EffectInfo;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalBgMusicData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalVideoData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MediaInfo;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PictureBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.UIEditorPage;
import com.evnotec.xiaomaiquan.moudle.publish.fragment.PublishMusicDialog;
import com.evnotec.xiaomaiquan.moudle.publish.listener.OnBlanckViewClickListener;
import com.evnotec.xiaomaiquan.moudle.publish.listener.OnFilterItemClickListener;
import com.evnotec.xiaomaiquan.moudle.publish.music.SingleMusicPlayer;
import com.evnotec.xiaomaiquan.moudle.publish.presenter.ChangeMusicPresenter;
import com.evnotec.xiaomaiquan.moudle.publish.record.ShotModle;
import com.evnotec.xiaomaiquan.moudle.publish.util.ActivityUtil;
import com.evnotec.xiaomaiquan.moudle.publish.util.Common;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.moudle.publish.util.PublishFetchManager;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ThreadUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.utils.finic.PublishFinic;
import com.evnotec.xiaomaiquan.widget.dialog.LoadingDialog;
import com.evnotec.xiaomaiquan.widget.roundview.RoundTextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/** 视频编辑页 */
public class EditorView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "EditorView";
    /**
     * Transition type codes read by getTransitionBase. EFFECT_NONE and any unknown code map to a
     * null transition. setTransition always uses EFFECT_LEFT.
     */
    public static  final int EFFECT_NONE = 0;
    public static  final int EFFECT_UP = 1;
    public static  final int EFFECT_DOWN = 2;
    public static  final int EFFECT_LEFT = 3;
    public static  final int EFFECT_RIGHT = 4;
    public static  final int EFFECT_SHUTTER = 5;
    public static  final int EFFECT_FADE = 6;
    public static  final int EFFECT_FIVE_STAR = 7;
    public static  final int EFFECT_CIRCLE = 8;
    /**
     * Compared in onPlayProgress with the editor duration minus the current play position, so it
     * is in the same units as those positions; it only matters while mUseAnimationFilter is true.
     */
    public static final int USE_ANIMATION_REMAIN_TIME = 300000;
    /**
     * Preview surface: handed to the editor in initEditor and resized by initGlSurfaceView before
     * that init call.
     */
    private SurfaceView mSurfaceView;
    /**
     * 编辑器实例
     */
    private AliyunIEditor mAliyunIEditor;
    /**
     * Project config URI from setParams; its path feeds the thumbnail fetcher, the composer input
     * and the project_json_path extra for PublishActivity.
     */
    private Uri mUri;
    /**
     * Width and height the preview surface was given, sent to PublishActivity under
     * key_param_video_ratio.
     */
    private Point mPasterContainerPoint;
    private OnEditViewClickListener editViewClickListener;
    private AliyunVideoParam mVideoParam;
    /**
     * Starts as a bare file name and is replaced by the saved bitmap path in the thumbnail
     * callback, before compose starts; that path becomes both the svideo_thumbnail extra and
     * LocalVideoData.thumb.
     */
    private String PATH_THUMBNAIL = "thumbnail.jpg";

    private boolean mIsDestroyed = false;

    /**
     * When false, onEnd replays so the preview loops; when true, onEnd instead blocks adding time
     * effects.
     */
    private boolean mUseAnimationFilter = false;
    /**
     * 是否可以增加时间特效。（根据当前进度判断：距离结尾300ms内判断为不接受）
     */
    private boolean mCanAddAnimation = true;
    /**
     * Raised by addTransitionSuccess after transitions are set and cleared by onDataReady once it
     * resumes playback.
     */
    private boolean mWaitForReady = false;
    /**
     * 音量调节的当前值
     */
    private int mVolume = 50;
    /**
     * 录制是否有音轨
     */
    private boolean mHasRecordMusic = false;
    /**
     * Display width read in init; it becomes the preview surface width.
     */
    private int mScreenWidth;

    private ImageView mImageView;
    /**
     * A non-null value makes NextActivity finish the flow directly instead of composing a video.
     */
    private PictureBean pictureBean;
    /**
     * CHAT routes results back through EventBus and PublishFinic.over instead of opening
     * PublishActivity; any other mode opens PublishActivity.
     */
    private ShotModle shotModle = ShotModle.PUBLISH;
    /**
     * Empty until initFilter delivers, so flings do nothing before then; index 0 holds an empty
     * placeholder that setFilterData treats as no filter.
     */
    private List<String> mFilterList = new ArrayList<>();
    /**
     * Index into mFilterList shared by the fling gesture and FilterDialog, so either one continues
     * from where the other left off.
     */
    private int currentFilterPosition;
    /**
     * Background music weight: the initial value for VoiceWeightDialog and the musicWeight put
     * into each new music EffectInfo.
     */
    private int musicProgress =50;
    private int originalProgress = 50;
    /**
     * Selects the mode. Value 2 takes music from the shared ExoPlayer, adds transitions, requires
     * music before compose and shows the filter button. Other values mix music into the editor and
     * may show the volume-weight button.
     */
    private int ugctype;
    /**
     * Set only in the ugctype 2 branch of initEditor; while null, playMusic, pausePlayer and
     * releasePlayer do nothing.
     */
    private SimpleExoPlayer mPlayer;
    /**
     * Only the first entry's file path is checked, in jumpToNextActivity, for a .gif or .webp
     * suffix.
     */
    private List<MediaInfo> mediaInfos;

    /**
     * 后台加载滤镜列表，首位为空滤镜
     */
    @SuppressLint("CheckResult")
    private void initFilter() {
        // just("") only starts the chain. The map runs on an io thread and the result is assigned
        // on the main thread. Errors are swallowed, which leaves the list empty.
        Observable.just("")
                .map(new Function<String, Object>() {
                    @Override
                    public Object apply(String s) throws Exception {
                        List<String> list =  Common.getColorFilterList();
                        // Puts the placeholder at index 0, which shifts every real filter up by
                        // one, so fling positions and FilterDialog positions must agree on this
                        // offset.
                        list.add(0,"");
                        return list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    mFilterList = (List<String>) o;
                }, e->{
                });
    }

    private View aliyun_back;
    private View next_bt;
    private TextView filter_bt;
    private TextView filter_text;
    private FrameLayout mGlSurfaceContainer;
    private FilterDialog filterDialog;
    /**
     * Fields are initialised after the FrameLayout constructor, so getContext() is already valid
     * here; the detector is fed only by the preview container's touch listener.
     */
    final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mFilterList == null || mFilterList.size() == 0) {
                return true;
            }
            // Filter switching wraps around. With 5 entries, a right fling faster than 2000 at
            // position 0 goes to -1 and wraps to 4; a left fling at 4 goes to 5 and wraps to 0.
            // Slower flings change nothing.
            if (velocityX > MAX_SWITCH_VELOCITY) {
                currentFilterPosition--;
                if (currentFilterPosition < 0) {
                    currentFilterPosition = mFilterList.size() - 1;
                }
            } else if (velocityX < -MAX_SWITCH_VELOCITY) {
                currentFilterPosition++;
                if (currentFilterPosition >= mFilterList.size()) {
                    currentFilterPosition = 0;
                }
            } else {
                return true;
            }
            setFilter(currentFilterPosition);
            // The boolean returned here has no effect: the touch listener ignores the detector's
            // result and returns true itself.
            return false;
        }
    });

    /**
     * A static compile-time constant, so it is already set when the gestureDetector field above
     * reads it.
     */
    private static final int MAX_SWITCH_VELOCITY = 2000;
    /**
     * The editor reports on its own threads, so every handler below posts to the main thread
     * before touching the editor or view state.
     */
    private EditorCallBack mEditorCallback = new EditorCallBack() {
        @Override
        public void onError(int errorCode) {
            KQLog.e(TAG, "play error " + errorCode);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Error code -10008007 restarts playback with play(); every other code
                    // finishes the hosting Activity, whose context is cast to Activity without a
                    // check.
                    switch (errorCode) {
                        case -10008007: {
                            mAliyunIEditor.play();
                            break;
                        }
                        default:
                            ((Activity) getContext()).finish();
                            break;
                    }
                }
            });
        }

        @Override
        public void onEnd(int mediaFilterId) {
            EditorView.this.post(new Runnable() {
                @Override
                public void run() {
                    if (!mUseAnimationFilter) {
                        mAliyunIEditor.replay();
                    } else {
                        mCanAddAnimation = false;
                    }
                }
            });
        }

        @Override
        public void onPlayProgress(long currentTime, long allTime) {
            // The passed times are not used; the current position and duration are read from the
            // editor again on the main thread.
            EditorView.this.post(new Runnable() {
                @Override
                public void run() {
                    long currentPosition = mAliyunIEditor.getCurrentPlayPosition();
                    if (mUseAnimationFilter && mAliyunIEditor.getDuration() - currentPosition < USE_ANIMATION_REMAIN_TIME) {
                        mCanAddAnimation = false;
                    } else {
                        mCanAddAnimation = true;
                    }
                }
            });
        }

        @Override
        public void onDataReady() {
            EditorView.this.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onDataReady received");
                    // The first onDataReady after the editor is created (dataReadyCount == 0) never resumes.
                    // Only later ones do, and only while mWaitForReady is set. For example, the
                    // first call leaves playback alone and sets dataReadyCount to 1, and the next call after
                    // setTransition resumes.
                    if (mWaitForReady && dataReadyCount > 0) {
                        Log.d(TAG, "onDataReady resume");
                        mWaitForReady = false;
                        mAliyunIEditor.resume();
                    }
                    dataReadyCount++;
                }
            });
        }

        // Lives in the anonymous callback and is read and written only inside runnables posted to
        // the view, so all access stays on the main thread.
        private int dataReadyCount = 0;

        @Override
        public int onTextureRender(int textureId, int textureWidth, int textureHeight) {
            return 0;
        }

        @Override
        public int onCustomRender(int textureId, int textureWidth, int textureHeight) {
            return textureId;
        }
    };

    /**
     * Created in the thumbnail callback. The compose callbacks update its title with progress, and
     * it is dismissed on compose completion, compose error or a missing-music check.
     */
    private LoadingDialog loadingDialog;
    /**
     * Output file path chosen by startVideoCompose and read back by processComposeResult for
     * metadata.
     */
    private String videoPath;
    private String videoName;
    /**
     * At most one composer is held: startVideoCompose releases the previous one before creating
     * another, and onDestroy releases and clears it.
     */
    private AliyunIBaseCompose mAliyunIBaseCompose;

    /**
     * 设置编辑参数
     *
     * @param videoParam 编辑提交的短视频参数
     * @param source     短视频源地址
     */
    public void setParam(AliyunVideoParam videoParam, Uri source, MusicFileBean bean, boolean isReplaceMusic, int type) {
        // Leaves mediaInfos unchanged, so the gif/webp extra depends only on an earlier call of
        // the other overload.
        setParams(videoParam, source, bean, isReplaceMusic, type);
    }

    public void setParam(AliyunVideoParam videoParam, Uri source, MusicFileBean bean, boolean isReplaceMusic, int type, List<MediaInfo> infos) {
        mediaInfos = infos;
        setParams(videoParam, source, bean, isReplaceMusic, type);
    }

    /**
     * The fields must be set before initEditor, which reads mUri, mVideoParam, ugctype and
     * musicFileBean. showBottomView runs last so it sees any lastMusicBean that setMusicViewData
     * created.
     */
    private void setParams(AliyunVideoParam videoParam, Uri source, MusicFileBean bean, boolean isReplaceMusic, int type) {
        mUri = source;
        ugctype = type;
        mVideoParam = videoParam;
        musicFileBean = bean;
        this.isReplaceMusic = isReplaceMusic;
        if (musicFileBean != null) {
            // Once a bean is given, the original-sound slider in VoiceWeightDialog is disabled.
            mHasRecordMusic = true;
        }
        initEditor();
        showBottomView();
    }

    /**
     * Picture mode creates no editor. It hides the music, weight, preview and filter controls, and
     * the non-null pictureBean makes the next button finish without composing.
     */
    public void setPicture(PictureBean pictureBean, int type) {
        this.pictureBean = pictureBean;
        ugctype = type;
        ViewUtils.showView(mImageView);
        ViewUtils.hideView(alivc_music);
        ViewUtils.hideView(voiceWeightChangeBt);
        ViewUtils.hideView(mGlSurfaceContainer);
        ViewUtils.hideView(filter_bt);
        RequestOptions requestOptions = new RequestOptions();
        // fitCenter scales the whole picture into the ImageView without cropping.
        requestOptions.fitCenter();
        Glide.with(this)
                .load(pictureBean.path)
                .apply(requestOptions)
                .into(mImageView);
    }

    public void setShotModle(ShotModle modle) {
        shotModle = modle;
    }

    /**
     * 编辑初始化
     */
    private void initEditor() {
        // Only single-pointer events reach the detector. Returning true on every event, including
        // ACTION_DOWN, keeps the rest of the gesture flowing to this listener, which fling
        // detection needs.
        mGlSurfaceContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() == 1) {
                    gestureDetector.onTouchEvent(event);
                }

                return true;
            }
        });
        mEditorCallback.mNeedRenderCallback = 2;
        // Creates the editor for the project at mUri; mEditorCallback receives its playback, error
        // and data-ready events.
        mAliyunIEditor = AliyunEditorFactory.creatAliyunEditor(mUri, mEditorCallback);
        mAliyunIEditor.getSourcePartManager().getAllClips().get(0).getSource();
        // Must come before init so the surface already has its final size when the editor attaches
        // to it.
        initGlSurfaceView();
        VideoDisplayMode displayMode = mVideoParam.getScaleMode();
        // The display mode, volume and background colour below are applied before ret is checked.
        // A non-zero ret only shows a toast and starts no playback or music.
        int ret = mAliyunIEditor.init(mSurfaceView, getContext().getApplicationContext());
        mAliyunIEditor.setDisplayMode(displayMode);
        mAliyunIEditor.setVolume(mVolume);
        mAliyunIEditor.setFillBackgroundColor(Color.BLACK);
        if (ret != 0) {
            ToastUtils.showShortToast("编辑器初始化失败");
            return;
        }

        // Type 2 first takes the shared player and adds transitions, which sets mWaitForReady.
        // With a bean it plays bean.url and starts the editor; without one, getChangeMusic fetches
        // music and starts the editor on success or error.
        if (ugctype == 2) {
            mPlayer = SingleMusicPlayer.getInstance().getPlayer();
            setTransition();
            if (musicFileBean != null) {
                playMusic(musicFileBean.url);
                playingResume();
            }else {
                getChangeMusic();
            }
        } else {
            // Other types mix the bean into the editor through setMusicViewData, which also seeks
            // to 0 and starts playback; without a bean, playback simply starts.
            if (musicFileBean != null) {
                setMusicViewData(musicFileBean, 0);
            } else {
                playingResume();
            }
        }
    }


    /**
     * Fills the screen width and keeps the output aspect ratio. For an output of 720x1280 on a
     * 1080-wide screen, height = round(1280*1080/720) = 1920, and mPasterContainerPoint becomes
     * (1080, 1920).
     */
    private void initGlSurfaceView() {
        if (mVideoParam == null) {
            return;
        }
        FrameLayout.LayoutParams glsurfaceParams = (FrameLayout.LayoutParams) mGlSurfaceContainer.getLayoutParams();
        FrameLayout.LayoutParams surfaceViewParams = (FrameLayout.LayoutParams) mSurfaceView.getLayoutParams();
        int videoHeight = mVideoParam.getOutputHeight();
        int videoWidth = mVideoParam.getOutputWidth();
        surfaceViewParams.width = mScreenWidth;
        surfaceViewParams.width = mScreenWidth;
        surfaceViewParams.height = Math.round((float) videoHeight * mScreenWidth / (float) videoWidth);
        mPasterContainerPoint = new Point(surfaceViewParams.width, surfaceViewParams.height);
        mSurfaceView.setLayoutParams(surfaceViewParams);

    }

    public EditorView(@NonNull Context context) {
        super(context);
        init();
    }

    public EditorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor. Views must be found before initListtener attaches click
     * handlers, and initFilter starts the background filter load.
     */
    private void init() {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(point);
        mScreenWidth = point.x;

        // Attaches the inflated layout directly to this FrameLayout (attachToRoot true), so
        // findViewById below searches it.
        LayoutInflater.from(getContext()).inflate(R.layout.aliyun_svideo_activity_editor, this, true);

        mSurfaceView = findViewById(R.id.play_view);
        mGlSurfaceContainer = findViewById(R.id.glsurface_view);
        alivc_music = findViewById(R.id.alivc_music);
        alivc_record_title_view = findViewById(R.id.alivc_record_title_view);
        StatusBarUtil.setMarginSmart(getContext(),alivc_record_title_view);
        aliyun_back = findViewById(R.id.aliyun_back);
        next_bt = findViewById(R.id.next_bt);
        filter_bt = findViewById(R.id.filter_bt);
        voiceWeightChangeBt = findViewById(R.id.voice_weight_change);
        mImageView = findViewById(R.id.mImageView);
        filter_text = findViewById(R.id.filter_text);
        initListtener();
        initFilter();
    }

    private void initListtener() {
        alivc_music.setOnClickListener(this);
        aliyun_back.setOnClickListener(this);
        voiceWeightChangeBt.setOnClickListener(this);
        next_bt.setOnClickListener(this);
        filter_bt.setOnClickListener(this);
    }


    /**
     * Turns a list index into a filter EffectInfo; the caller must keep position within
     * mFilterList.
     */
    private void setFilter(int position) {
        EffectInfo effectInfo = new EffectInfo();
        effectInfo.type = UIEditorPage.FILTER_EFFECT;
        effectInfo.setPath(mFilterList.get(position));
        setFilterData(effectInfo, position);
    }

    /**
     * A null effectInfo does nothing. Position 0 sends a null path, the no-filter entry, whatever
     * path the EffectInfo carries. The filter name is shown briefly before applyFilter.
     */
    private void setFilterData(EffectInfo effectInfo, int position) {
        if (effectInfo != null) {
            String path = effectInfo.getPath();
            if (position == 0) {
                path = null;
            }
            EffectFilter effectFilter = new EffectFilter(path);
            EffectBean effectBean = new EffectBean();
            effectBean.setPath(path);
            showFilterText(effectFilter.getName());
            mAliyunIEditor.applyFilter(effectBean);
        }
    }


    /**
     * Adds one transition between each pair of adjacent clips. With 4 clips, entries go to clip
     * indices 0, 1 and 2, each EFFECT_LEFT; with one clip the map is empty. saveEffectToLocal is
     * called before setTransition.
     */
    private void setTransition() {
        EffectInfo effectInfo1 = new EffectInfo();

        List<EffectInfo> effectInfoList = new ArrayList<>();

        int count = mAliyunIEditor.getSourcePartManager().getAllClips().size();
        for (int i = 0; i < count - 1; i++) {
            EffectInfo effectInfo = new EffectInfo();
            effectInfo.transitionType = EFFECT_LEFT;
            effectInfo.clipIndex = i;
            effectInfoList.add(effectInfo);
        }
        effectInfo1.addEffect = effectInfoList;
        mAliyunIEditor.saveEffectToLocal();
        Map<Integer, TransitionBase> transitionEffectMap = new HashMap<>();
        for (EffectInfo effectInfo : effectInfo1.addEffect) {
            TransitionBase transitionBase = getTransitionBase(effectInfo);
            transitionEffectMap.put(effectInfo.clipIndex, transitionBase);
        }
        mAliyunIEditor.setTransition(transitionEffectMap);
        addTransitionSuccess(effectInfo1);
    }

    @Nullable
    private TransitionBase getTransitionBase(EffectInfo effectInfo) {
        TransitionBase transitionBase = null;
        switch (effectInfo.transitionType) {
            case EFFECT_UP:
                transitionBase = new TransitionTranslate();
                transitionBase.setOverlapDuration(200000);//200ms
                ((TransitionTranslate) transitionBase).setDirection(2);
                break;
            case EFFECT_DOWN:
                transitionBase = new TransitionTranslate();
                transitionBase.setOverlapDuration(200000);//200ms
                ((TransitionTranslate) transitionBase).setDirection(3);
                break;
            case EFFECT_LEFT:
                transitionBase = new TransitionTranslate();
                transitionBase.setOverlapDuration(200000);//200ms
                ((TransitionTranslate) transitionBase).setDirection(0);
                break;
            case EFFECT_RIGHT:
                transitionBase = new TransitionTranslate();
                transitionBase.setOverlapDuration(200000);//200ms
                ((TransitionTranslate) transitionBase).setDirection(1);
                break;
            case EFFECT_SHUTTER:
                transitionBase = new TransitionShutter();
                transitionBase.setOverlapDuration(200000);//200ms
                ((TransitionShutter) transitionBase).setLineWidth(0.1f);
                ((TransitionShutter) transitionBase).setOrientation(0);
                break;
            case EFFECT_FADE:
                transitionBase = new TransitionFade();
                transitionBase.setOverlapDuration(200000);//200ms
                break;
            case EFFECT_FIVE_STAR:
                transitionBase = new TransitionFiveStar();
                transitionBase.setOverlapDuration(200000);//200ms
                break;
            case EFFECT_CIRCLE:
                transitionBase = new TransitionCircle();
                transitionBase.setOverlapDuration(200000);//200ms
                break;
        }
        return transitionBase;
    }

    private void addTransitionSuccess(EffectInfo effectInfo) {
        long addStartTIme = 0;
        for (int i = 0; i < effectInfo.addEffect.size(); i++) {
            addStartTIme = mAliyunIEditor.getClipStartTime(i + 1) - 200000;
            if (addStartTIme < 0) {
                addStartTIme = 0;
            }
        }
        // Lets the next onDataReady after the transitions resume playback.
        mWaitForReady = true;
    }


    /**
     * Shows the filter name and hides it 1000 ms later. The Handler binds to the calling thread's
     * looper, which is the main thread for both fling and dialog callers.
     */
    private void showFilterText(String name) {
        filter_text.setText(name);
        ViewUtils.showView(filter_text);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.hideView(filter_text);
            }
        }, 1000);

    }

    /**
     * Shows the chosen music title; clicking it opens PublishMusicDialog.
     */
    private ChoiceMusicTabView alivc_music;
    private View alivc_record_title_view;
    private RoundTextView voiceWeightChangeBt;
    private VoiceWeightDialog weightDialog;
    /**
     * Records in onPause whether the editor was playing at that moment.
     */
    private boolean isNeedResume = true;

    /**
     * 上次选中的音乐
     */
    private EffectBean lastMusicBean;
    /**
     * The current music, set by setParams, a dialog selection or getChangeMusic. Type 2 will not
     * compose without it, and when present it is sent to PublishActivity as ugc_music.
     */
    private MusicFileBean musicFileBean;

    @Override
    public void onClick(View v) {
        // Repeated quick clicks are dropped before any dialog is built or any action starts.
        if (AntiShakeUtils.isInvalidClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.alivc_music:
                PublishMusicDialog musicDialog = new PublishMusicDialog((Activity) (getContext()), ((Activity) getContext()).findViewById(android.R.id.content));
                // Type 2 plays music by url through ExoPlayer, while other types mix
                // musicFileBean.localurl into the editor, so the dialog is configured differently
                // for type 2.
                if (ugctype == 2){
                    musicDialog.setNotDownload();
                }
                // Returns before show() when the context is not a FragmentActivity; the manager
                // itself is only used for this check.
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) {
                    return;
                }
                musicDialog.setMusicSelectListener(new MusicSelectListener() {
                    @Override
                    public void onMusicSelect(MusicFileBean m, long streamStartTime) {
                        // A null selection is ignored. Type 2 updates the label and reprepares
                        // ExoPlayer. Other types replace the editor's music track starting at
                        // streamStartTime. showBottomView then refreshes the weight button.
                        if (m != null) {
                            musicFileBean = m;
                            if (ugctype == 2) {
                                setMusicView(m);
                                playMusic(m.url);
                            } else {
                                setMusicViewData(m, streamStartTime);
                            }
                            showBottomView();
                        }
                    }
                });
                musicDialog.setDismissListener(new PublishMusicDialog.OnDismissListener() {
                    @Override
                    public void onShow() {
                        // While the dialog is open, both the ExoPlayer music and the editor
                        // preview are paused, so only the dialog's own audio is heard.
                        pausePlayer();
                        playingPause();
                    }

                    @Override
                    public void onDismiss() {
                        // On dismiss the editor resumes and the current music is prepared again
                        // from its url.
                        playingResume();
                        if (musicFileBean != null) {
                            playMusic(musicFileBean.url);
                        }
                    }
                });
                musicDialog.show();
                break;
            case R.id.aliyun_back:
                if (editViewClickListener != null) {
                    editViewClickListener.OnBackClick();
                }
                break;
            case R.id.next_bt:
                NextActivity();
                break;
            case R.id.filter_bt:
                showFilterView();
                break;
            case R.id.voice_weight_change:
                // Created once with the values at that moment and then reused, so later openings
                // keep the dialog's own slider state.
                if (weightDialog == null) {
                    weightDialog = new VoiceWeightDialog(musicProgress, originalProgress);
                }
                weightDialog.show(getFragmentManager(), "weightDialog");
                if (mHasRecordMusic) {
                    weightDialog.setOriginalSeekBarEnabled(false);
                }
                // The music slider is enabled only when the editor holds a mixed music track.
                if (lastMusicBean == null) {
                    weightDialog.setMusicSeekbarEnabled(false);
                } else {
                    weightDialog.setMusicSeekbarEnabled(true);
                }
                weightDialog.setProgressChangeListener(new VoiceWeightDialog.OnProgresschangeListener() {
                    @Override
                    public void onMusicProgressChange(int progress) {
                        // Applies the new weight to the last applied music id, rewinds to 0 and
                        // resumes 200 ms later, so the change is heard from the start.
                        if (lastMusicBean != null) {
                            int mixId = lastMusicBean.getId();
                            musicProgress = progress;
                            int mixResult = mAliyunIEditor.applyMusicWeight(mixId, progress);
                            mAliyunIEditor.seek(0);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playingResume();
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onOriginalProgressChange(int progress) {
                        // 设置源音的权重值（总共100）
                        List<AliyunClip> originAudioList = mAliyunIEditor.getSourcePartManager().getAllClips();
                        for (AliyunClip clip : originAudioList) {
                            int mixResult = mAliyunIEditor.applyMusicWeight(1, progress);
                            KQLog.i(TAG, mixResult + "");
                        }
                        // Stored for when the dialog is next created; the preview then restarts
                        // from 0 after 200 ms, as for music weight.
                        originalProgress = progress;
                        mAliyunIEditor.seek(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playingResume();
                            }
                        }, 200);
                    }
                });
                break;
        }
    }

    /**
     * The dialog is reused. It starts at currentFilterPosition, and an item click applies the
     * filter and stores the position, so later flings continue from it.
     */
    private void showFilterView() {
        if (filterDialog == null) {
            filterDialog = new FilterDialog();
        }
        filterDialog.setFilterPosition(currentFilterPosition);
        filterDialog.setOnBlankClickListener(new OnBlanckViewClickListener() {
            @Override
            public void onBlankClick() {
                filterDialog.dismiss();
            }
        });
        filterDialog.setOnFilterListItemClickListener(new OnFilterItemClickListener() {
            @Override
            public void onItemClick(EffectInfo effectInfo, int position) {
                setFilterData(effectInfo, position);
                currentFilterPosition = position;
            }
        });
        FragmentManager fragmentManager = getFragmentManager();
        filterDialog.show(fragmentManager, "filter");
    }

    private void NextActivity() {
        // Picture mode composes nothing. In CHAT mode it posts the picture, then PublishFinic.over
        // runs for every shot mode.
        if (pictureBean != null) {
            if (shotModle == ShotModle.CHAT) {
                EventBus.getDefault().post(new MediaSelectorFinishEvent(null, pictureBean));
            }
            PublishFinic.over();
            return;
        }
        if (mAliyunIEditor != null) {
            // Called before the fetcher reads the project config from mUri's path and before
            // compose starts.
            mAliyunIEditor.saveEffectToLocal();
        }
        AliyunIThumbnailFetcher mThumbnailFetcher = AliyunThumbnailFetcherFactory.createThumbnailFetcher();
        mThumbnailFetcher.fromConfigJson(mUri.getPath());
        // Requests one thumbnail at the editor's video size with a mediate crop; timestamp 0 below
        // is the first frame.
        mThumbnailFetcher.setParameters(mAliyunIEditor.getVideoWidth(), mAliyunIEditor.getVideoHeight(), AliyunIThumbnailFetcher.CropMode.Mediate, VideoDisplayMode.SCALE, 1);
        mThumbnailFetcher.requestThumbnailImage(new long[]{0L}, new AliyunIThumbnailFetcher.OnThumbnailCompletion() {
            @Override
            public void onThumbnailReady(final Bitmap bitmap, long timestamp) {
                loadingDialog = new LoadingDialog(getContext());
                loadingDialog.show();
                File fileTem = TmpFileManager.getInstance().createNewTmpFileQuietly(null, ".jpg");//临时文件
                PATH_THUMBNAIL = FileDirManager.getInstance().saveBitmap(bitmap, fileTem);
                // Type 2 with no music shows a toast and dismisses the loading dialog without
                // composing, so the user can pick music and press next again.
                if (ugctype == 2 && musicFileBean == null) {
                    ToastUtils.showShortToast("请选择音乐");
                    loadingDialog.dismiss();
                } else {
                    startVideoCompose();
                }
                // The fetcher is released after its single result in both the ready and error
                // callbacks.
                mThumbnailFetcher.release();
            }

            @Override
            public void onError(int errorCode) {
                mThumbnailFetcher.release();
                // Dismisses only a dialog created by an earlier successful callback, since this
                // path creates none.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Updates the label, builds a mix EffectInfo for the bean and hands it to musicChoiceBack,
     * which does the work in the editor.
     */
    private void setMusicViewData(MusicFileBean musicFileBean, long streamStartTime) {
        setMusicView(musicFileBean);
        EffectInfo effectInfo = getEffectInfo(musicFileBean, streamStartTime);

        EffectBean effectBean = new EffectBean();
        effectBean.setId(effectInfo.id);
        effectBean.setPath(effectInfo.getPath());

        musicChoiceBack(effectInfo);
    }

    @NotNull
    private EffectInfo getEffectInfo(MusicFileBean musicFileBean, long streamStartTime) {
        EffectInfo effectInfo = new EffectInfo();
        if (musicFileBean != null) {
            effectInfo.id = (int) musicFileBean.m_id;
            effectInfo.setPath(musicFileBean.localurl);
        }
        effectInfo.musicWeight = musicProgress;
        effectInfo.startTime = 0;
        effectInfo.type = UIEditorPage.AUDIO_MIX;
        effectInfo.streamStartTime = streamStartTime;
        effectInfo.streamEndTime = streamStartTime + musicFileBean.duration * 1000L;
        return effectInfo;
    }


    /**
     * Clears mix and MV audio effects and removes the previous track before applying a new one.
     * The start and stream times are multiplied by 1000, so start 2000 and end 32000 become a
     * stream start of 2,000,000 and a stream duration of 30,000,000.
     */
    private void musicChoiceBack(EffectInfo effectInfo) {
        if (!effectInfo.isAudioMixBar) {
            mAliyunIEditor.resetEffect(EffectType.EFFECT_TYPE_MIX);
            mAliyunIEditor.resetEffect(EffectType.EFFECT_TYPE_MV_AUDIO);
            if (lastMusicBean != null) {
                mAliyunIEditor.removeMusic(lastMusicBean);
            }
            lastMusicBean = new EffectBean();
            lastMusicBean.setId(effectInfo.id);
            lastMusicBean.setPath(effectInfo.getPath());
            if (lastMusicBean.getPath() != null) {
                lastMusicBean.setStartTime(effectInfo.startTime * 1000L);
                // Integer.MAX_VALUE lets the music run for the whole video whatever its length.
                lastMusicBean.setDuration(Integer.MAX_VALUE);
                lastMusicBean.setStreamStartTime(effectInfo.streamStartTime * 1000L);
                lastMusicBean.setStreamDuration((effectInfo.streamEndTime - effectInfo.streamStartTime) * 1000L);
                // The returned id is stored as mixId and used for the mix weight below; the weight
                // is recorded on lastMusicBean only after applying.
                int musicPathId = mAliyunIEditor.applyMusic(lastMusicBean);
                effectInfo.mixId = musicPathId;
                lastMusicBean.setWeight(effectInfo.musicWeight);
            }
        } else {
            int musicId = mAliyunIEditor.getMusicLastApplyId();
            effectInfo.mixId = musicId;
        }
        // With isReplaceMusic the track gets full weight 100; otherwise it gets the stored
        // musicWeight, 50 by default.
        if (isReplaceMusic) {
            mAliyunIEditor.applyMusicMixWeight(effectInfo.mixId, 100);
        } else {
            mAliyunIEditor.applyMusicMixWeight(effectInfo.mixId, effectInfo.musicWeight);
        }
        // Rewinds and plays so the new mix is heard from the start.
        mAliyunIEditor.seek(0);
        playingResume();
    }

    /**
     * The weight button shows only when a music track was mixed and the type is not 2. The filter
     * button is shown for type 2 and is never hidden here.
     */
    private void showBottomView() {
        if (lastMusicBean == null || ugctype == 2) {
            ViewUtils.hideView(voiceWeightChangeBt);
        } else {
            ViewUtils.showView(voiceWeightChangeBt);
        }

        if (ugctype == 2) {
            ViewUtils.showView(filter_bt);
        }

    }


    private boolean isReplaceMusic;

    /**
     * Does nothing without an editor or while playing. A paused editor resumes in place; any other
     * stopped state starts with play().
     */
    private void playingResume() {
        if (mAliyunIEditor != null) {
            if (!mAliyunIEditor.isPlaying()) {
                if (mAliyunIEditor.isPaused()) {
                    mAliyunIEditor.resume();
                } else {
                    mAliyunIEditor.play();
                }
            }
        }
    }


    /**
     * 暂停播放
     */
    protected void playingPause() {
        if (mAliyunIEditor.isPlaying()) {
            mAliyunIEditor.pause();
        }
    }

    /**
     * Returns null for a non-FragmentActivity context; showFilterView and the weight dialog pass
     * that result straight to show().
     */
    private FragmentManager getFragmentManager() {
        Context context = getContext();
        return context instanceof FragmentActivity ? ((FragmentActivity) context).getSupportFragmentManager() : null;
    }

    public void setEditViewClickListener(OnEditViewClickListener editViewClickListener) {
        this.editViewClickListener = editViewClickListener;
    }

    /**
     * The view does not finish anything itself on back; the host decides through this listener.
     */
    public interface OnEditViewClickListener {
        void OnBackClick();
    }

    public void onStop(){
    }

    /**
     * Pauses the editor and the music player without releasing them, so onResume can restart both.
     */
    public void onPause() {
        if (mAliyunIEditor != null) {
            isNeedResume = mAliyunIEditor.isPlaying();
            playingPause();
            mAliyunIEditor.saveEffectToLocal();
        }
        pausePlayer();
    }

    /**
     * A jump deferred while in background takes priority and skips restarting the preview. For
     * example, compose finishes in background, directToMain sets the flag, and on return this
     * opens PublishActivity instead.
     */
    public void onResume() {
        if (mPendingToDirectToMain) {
            mPendingToDirectToMain = false;
            directToMain();
            return;
        }
        // Otherwise the preview restarts from 0 and the music is prepared again from its url.
        if (mAliyunIEditor != null) {
            mAliyunIEditor.seek(0);
        }
        playingResume();
        if (musicFileBean != null) {
            playMusic(musicFileBean.url);
        }
    }

    /**
     * Releases in a fixed order: editor, then composer, which is cleared so it is not released
     * twice, then the ExoPlayer.
     */
    public void onDestroy() {
        mIsDestroyed = true;
        if (mAliyunIEditor != null) {
            mAliyunIEditor.onDestroy();
        }
        if (mAliyunIBaseCompose != null) {
            mAliyunIBaseCompose.release();
            mAliyunIBaseCompose = null;
        }
        releasePlayer();
    }


    /**
     * ui处理
     *
     * @param musicFileBean
     */
    private void setMusicView(MusicFileBean musicFileBean) {
        alivc_music.setText(musicFileBean.title);
    }

    // 处于后台时延后到 onResume 再跳转
    private boolean mPendingToDirectToMain;

    @Override
    // 监听按键事件，音量调节
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mVolume += 5;
                if (mVolume > 100) {
                    mVolume = 100;
                }
                KQLog.d("xxffdd", "volume up, current volume = " + mVolume);
                if (mAliyunIEditor != null) {
                    mAliyunIEditor.setVolume(mVolume);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mVolume -= 5;
                if (mVolume < 0) {
                    mVolume = 0;
                }
                KQLog.d("xxffdd", "volume down, current volume = " + mVolume);
                if (mAliyunIEditor != null) {
                    mAliyunIEditor.setVolume(mVolume);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * mediaInfos, when set, must hold at least one entry, since get(0) is read; only a .gif or
     * .webp first path is added as an extra.
     */
    private void jumpToNextActivity() {
        Intent intent = new Intent(getContext(), PublishActivity.class);
        intent.putExtra("svideo_thumbnail", PATH_THUMBNAIL);
        intent.putExtra("project_json_path", mUri.getPath());
        intent.putExtra("key_param_video_ratio", mPasterContainerPoint);
        intent.putExtra("key_param_video_width", mAliyunIEditor.getVideoWidth());
        intent.putExtra("key_param_video_height", mAliyunIEditor.getVideoHeight());
        intent.putExtra("videoParam", mVideoParam);
        intent.putExtra("ugc_type", ugctype);
        if (mediaInfos != null && (mediaInfos.get(0).filePath.endsWith(".gif") ||
                mediaInfos.get(0).filePath.endsWith(".webp"))) {
            intent.putExtra("mediaInfos", mediaInfos.get(0).filePath);
        }
        if (musicFileBean != null) {
            intent.putExtra("ugc_music", musicFileBean);
        }
        getContext().startActivity(intent);
    }


    /**
     * Writes to DCIM/Camera/<current millis>-record.mp4 on external storage. Any earlier composer
     * is released before a new one composes the project at mUri's path, with progress reported to
     * composeCallBack.
     */
    private void startVideoCompose() {

        String savePathDir = Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_DCIM + File.separator + "Camera";
        videoName = System.currentTimeMillis() + "-record.mp4";
        videoPath = savePathDir + File.separator + videoName;
        if (mAliyunIBaseCompose != null) {
            mAliyunIBaseCompose.release();
        }
        mAliyunIBaseCompose = AliyunComposeFactory.createAliyunVodCompose();
        mAliyunIBaseCompose.init(KQApplication.getApp());
        int ret = mAliyunIBaseCompose.compose(mUri.getPath(), videoPath, composeCallBack);

    }

    /**
     * Each callback runs only while the hosting Activity is not finishing. UI work is sent to the
     * main thread through ThreadUtils.
     */
    private AliyunIComposeCallBack composeCallBack = new AliyunIComposeCallBack() {
        @Override
        public void onComposeError(final int errorCode) {

            if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KQLog.d(TAG, "Compose error, error code " + errorCode);

                    }
                });
            }
        }

        @Override
        public void onComposeProgress(final int progress) {
            if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            // Shows the compose percentage in the loading dialog title, for
                            // example 45 becomes "正在处理 (45%)".
                            loadingDialog.setTitleText("正在处理 (" + progress + "%)");
                        }

                    }
                });
            }

        }

        @Override
        public void onComposeCompleted() {
            if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                KQLog.d(TAG, "onComposeCompleted");
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Registers the result first and then dismisses the loading dialog.
                        processComposeResult();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }
    };

    /**
     * On success the fetched music becomes current, labelled and played, and the editor starts. On
     * error the editor starts without music, so a later press of next stops at the music toast.
     */
    public void getChangeMusic() {
        ChangeMusicPresenter changeMusicPresenter = new ChangeMusicPresenter(getContext());
        changeMusicPresenter.setOnRequestCallBackListener(new OnRequestCallBackListener<MusicFileBean>() {
            @Override
            public void onSuccess(MusicFileBean musicFileBean) {
                EditorView.this.musicFileBean = musicFileBean;
                setMusicView(musicFileBean);
                playMusic(musicFileBean.url);
                playingResume();
            }

            @Override
            public void onError(Throwable throwable) {
                playingResume();
            }
        });
        changeMusicPresenter.getMusic();
    }

    /**
     * 读取合成视频的信息并加入发布数据
     */
    private void processComposeResult() {
        LocalVideoData videoData = new LocalVideoData();
        videoData.url = videoPath;
        videoData.thumb = PATH_THUMBNAIL;
        videoData.name = videoName;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(videoPath);
        // Width, height and duration are read as strings and parsed; a missing value makes
        // Integer.parseInt throw.
        videoData.width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoData.height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        videoData.duration = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            metadataRetriever.release();
        } catch (Exception ignored) {
        }
        // CHAT mode registers the video with its duration still in milliseconds, posts the publish
        // data and finishes, returning before the conversion below.
        if (shotModle == ShotModle.CHAT) {
            PublishFetchManager.getInstance().addVideoSource(videoData, ugctype);
            EventBus.getDefault().post(new MediaSelectorFinishEvent(PublishFetchManager.getInstance().getPublishDataBean(), null));
            PublishFinic.over();
            return;
        }
        // Converts milliseconds to seconds: 15300 becomes 15.3, and the compound assignment casts
        // the float result back to the field's own type.
        videoData.duration /= 1000.0F;
        // Type 2 is registered as an image source together with the background music url and
        // duration; other types as a plain video source.
        if (ugctype == 2) {
            LocalBgMusicData localBgMusicData = new LocalBgMusicData();
            localBgMusicData.url = musicFileBean.url;
            localBgMusicData.duration = musicFileBean.duration;
            PublishFetchManager.getInstance().addImageSource(videoData, ugctype, localBgMusicData);
        } else {
            PublishFetchManager.getInstance().addVideoSource(videoData, ugctype);
        }
        directToMain();
    }

    /**
     * Sets mPendingToDirectToMain when the app is in background so onResume performs the jump;
     * otherwise it opens PublishActivity now.
     */
    private void directToMain() {
        if (ActivityUtil.isBackground(getContext())) {
            mPendingToDirectToMain = true;
        } else {
            jumpToNextActivity();
        }
    }


    /**
     * An empty url or a missing player does nothing. Otherwise a new source is prepared with
     * playWhenReady set, so it starts once ready.
     */
    public void playMusic(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(true);
                mPlayer.prepare(SingleMusicPlayer.getInstance().getDataSource(url));
            }
        }
    }
    /**
     * Stops and releases the instance taken from SingleMusicPlayer and drops this view's
     * reference, so later playMusic calls do nothing.
     */
    public void releasePlayer(){
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Stops output but keeps the prepared source, unlike releasePlayer.
     */
    public void pausePlayer(){
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

}

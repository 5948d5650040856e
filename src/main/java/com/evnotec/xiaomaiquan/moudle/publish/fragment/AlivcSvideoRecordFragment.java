/*
 * Hosts a camera recording screen and hands its output, or media picked from the gallery, to the
 * video editor activity. The static startRecord factory packs recording limits into the arguments.
 * getData reads them back, initData pushes them into the record view and creates the transcoder,
 * and initListener wires the view's callbacks, so initData must run before initListener. A
 * finished recording is wrapped in a one-clip import project and sent to the editor, while picked
 * videos are first converted on an IO thread into MediaInfo lists. Lifecycle and hidden-state
 * callbacks start and stop the camera preview, and a phone-state listener mutes recording during
 * calls.
 */
package com.evnotec.xiaomaiquan.moudle.publish.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.aliyun.common.utils.MySystemParams;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.qupai.import_core.AliyunIImport;
import com.aliyun.qupai.import_core.AliyunImportCreator;
import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;
import com.duanqu.transcode.NativeParser;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseFragment;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImageData;
import com.evnotec.xiaomaiquan.common.videopicker.VideoData;
import com.evnotec.xiaomaiquan.moudle.publish.AliEditParamConfig;
import com.evnotec.xiaomaiquan.moudle.publish.bean.AlivcSvideoEditParam;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MediaInfo;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PictureBean;
import com.evnotec.xiaomaiquan.moudle.publish.edit.EditorVideoActivity;
import com.evnotec.xiaomaiquan.moudle.publish.record.ShotModle;
import com.evnotec.xiaomaiquan.moudle.publish.util.CreatPublishImageUtil;
import com.evnotec.xiaomaiquan.moudle.publish.util.MusicSelectListener;
import com.evnotec.xiaomaiquan.moudle.publish.util.PermissionUtils;
import com.evnotec.xiaomaiquan.moudle.publish.util.Transcoder;
import com.evnotec.xiaomaiquan.moudle.publish.view.AliyunSVideoRecordView;
import com.evnotec.xiaomaiquan.moudle.publish.view.PhoneStateManger;
import com.evnotec.xiaomaiquan.utils.ScreenUtils;
import com.evnotec.xiaomaiquan.utils.ThreadUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.widget.dialog.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 录制界面
 */
public class AlivcSvideoRecordFragment extends XMLBaseFragment {

    /**
     * 是否使用了选中的音乐
     */
    private boolean isUseMusic;
    /**
     * Last music chosen in the record view, possibly null or pointing at a missing file. It is
     * always passed along with picked images and videos, while recorded clips send it only when
     * isUseMusic is true.
     */
    private MusicFileBean musicFileBean;
    private static final int IMAGE_DURATION = 3000;
    /**
     * 录制界面View
     */
    private AliyunSVideoRecordView videoRecordView;

    /*分辨率*/
    private int mResolutionMode;

    /**
     * 录制场景
     */
    private ShotModle shotModle = ShotModle.PUBLISH;
    /**
     * Encoding settings built once in getData and reused for both the import project and the
     * editor intent of a recorded clip. It stays null when the fragment has no arguments.
     */
    private AliyunVideoParam mVideoParam;


    /**
     * 视频录制所需信息
     */
    private int mMinDuration; //最短录制时长
    private int mMaxDuration; //最长录制时长
    private int mGop; //关键帧间隔
    private int mBitrate; //码率，0:代表使用crf，非0代表使用abr
    private VideoQuality mVideoQuality = VideoQuality.HD;
    private VideoCodecs mVideoCodec = VideoCodecs.H264_HARDWARE;
    /**
     * Aspect ratio selector consumed by getVideoHeight: 0 gives a 3:4 width-to-height output, 1
     * gives a square, 2 gives full screen.
     */
    private int mRatioMode = 2;

    /**
     * 单张图片合成视频所需信息
     */
    private int mMaxVideoDuration;
    private int mMinVideoDuration;

    /**
     * Editor parameters set by the image or video choice callback and read later when the editor
     * opens, so they match the most recent choice.
     */
    private AlivcSvideoEditParam mSvideoParam;

    /**
     * 选取资源的类型：2代表图片，4代表视频
     */
    private int ugc_type;

    /**
     * Created in onStart and torn down in onStop, so a fresh listener is registered each time the
     * fragment starts.
     */
    private PhoneStateManger phoneStateManger;
    /**
     * Written only by the phone listener callbacks. onStart reads it, so the toast reflects the
     * last state a listener reported.
     */
    private boolean isCalling = false;
    private boolean isNeedClip;
    private String entrance;
    private Transcoder mTransCoder;
    /**
     * The transcoder callbacks update or dismiss it only when it is non-null.
     */
    private LoadingDialog progressDialog;
    /**
     * Runtime permissions checked together in initData; if any one is missing, all four are
     * requested.
     */
    String[] permission = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String INTENT_KEY_SHOTMODLE = "shotmodle";
    /**
     * True while the fragment is hidden through onHiddenChanged. onResume checks it so a hidden
     * fragment does not restart the camera preview.
     */
    private boolean fragmentIsGone;
    private static final String INTENT_PARAM_KEY_HAS_MUSIC = "hasRecordMusic";
    private static final String INTENT_PARAM_KEY_ENTRANCE = "entrance";

    @Override
    protected void initView(View contentView) {
        // Must run before initData and initListener, which both dereference videoRecordView.
        videoRecordView = (AliyunSVideoRecordView) getView(R.id.testRecordView);
    }

    @Override
    protected void initData() {

        // Arguments are read first because the setters below and mVideoParam depend on them.
        getData();
        if (!PermissionUtils.checkPermissionsGroup(getContext(), permission)) {
            PermissionUtils.requestPermissions(getActivity(), permission, PERMISSION_REQUEST_CODE);
        }
        // Created here rather than in initListener because initListener registers its callback on
        // this instance.
        mTransCoder = new Transcoder();
        mTransCoder.init(getContext());
        videoRecordView.setActivity(getActivity());
        videoRecordView.setGop(mGop);
        videoRecordView.setBitrate(mBitrate);
        videoRecordView.setMaxRecordTime(mMaxDuration);
        videoRecordView.setMinRecordTime(mMinDuration);
        videoRecordView.setRatioMode(mRatioMode);
        videoRecordView.setVideoQuality(mVideoQuality);
        videoRecordView.setResolutionMode(mResolutionMode);
        videoRecordView.setVideoCodec(mVideoCodec);
        videoRecordView.setShotModle(shotModle);
        videoRecordView.setNeedClip(isNeedClip);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait and keeps the screen on while this window hosts the recorder. The filter
        // directory scan runs in the background so this method does not wait on disk access.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MySystemParams.getInstance().init(getContext());

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initAssetPath();
    }

    private void initAssetPath() {
        // The task handle is kept so onDestroy can cancel it if the scan is still running.
        initAssetPath = new AssetPathInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String[] mEffDirs;

    /**
     * Runs on a pool thread from AssetPathInitTask. It lists the subfolders of cache/media/filter
     * and builds an array with one extra leading null entry for the unfiltered look. For example,
     * three folders give four entries: index 0 is null and indexes 1 to 3 are full paths. A
     * missing or empty folder leaves mEffDirs untouched.
     */
    private void setAssetPath() {
        String destPath = StorageUtils.getCacheDirectory(getContext()).getAbsolutePath() + File.separator + "media" + File.separator;

        File file = new File(new File(destPath), "filter");
        String[] list = file.list();
        if (list != null && list.length != 0) {
            mEffDirs = new String[list.length + 1];
            mEffDirs[0] = null; //add normal filter;
            for (int i = 0, size = list.length; i < size; i++) {
                mEffDirs[i + 1] = file.getPath() + File.separator + list[i];
            }
        }
    }

    /**
     * 读取启动参数
     */
    private void getData() {
        // Without arguments, every field keeps its declared default and mVideoParam is never
        // built.
        if (getArguments() == null) {
            return;
        }
        //分辨率
        mResolutionMode = getArguments().getInt("video_resolution", 3);
        mMinDuration = getArguments().getInt("min_duration", 2000);
        mMaxDuration = getArguments().getInt("max_duration", 30000);
        //比例
        mRatioMode = getArguments().getInt("video_ratio", 2);
        //视频质量
        mGop = getArguments().getInt("video_gop", 5);
        mBitrate = getArguments().getInt("video_bitrate", 0);
        shotModle = (ShotModle) getArguments().getSerializable(INTENT_KEY_SHOTMODLE);

        // Absent quality and codec values fall back below to HD and hardware H.264, matching the
        // field defaults.
        mVideoQuality = (VideoQuality) getArguments().getSerializable("video_quality");
        entrance = getArguments().getString(INTENT_PARAM_KEY_ENTRANCE);
        isNeedClip = getArguments().getBoolean("need_clip", true);
        if (mVideoQuality == null) {
            mVideoQuality = VideoQuality.HD;
        }
        mVideoCodec = (VideoCodecs) getArguments().getSerializable("video_codec");
        if (mVideoCodec == null) {
            mVideoCodec = VideoCodecs.H264_HARDWARE;
        }
        int mFrameRate = getArguments().getInt("video_framerate", 30);
        // Output width is the screen width and height follows mRatioMode, so mRatioMode must be
        // read before this builder runs.
        mVideoParam = new AliyunVideoParam.Builder()
                .gop(mGop)
                .bitrate(mBitrate)
                .crf(0)
                .frameRate(mFrameRate)
                .outputWidth(getVideoWidth())
                .outputHeight(getVideoHeight())
                .videoQuality(mVideoQuality)
                .videoCodec(mVideoCodec)
                .build();

        VideoDisplayMode mScaleMode = (VideoDisplayMode) getArguments().getSerializable("crop_mode");
        if (mScaleMode == null) {
            mScaleMode = VideoDisplayMode.SCALE;
        }

        //图片视频参数
        mMinCropDuration = getArguments().getInt("min_crop_duration", 2000);
        mMinVideoDuration = getArguments().getInt("min_video_duration", 2000);
        mMaxVideoDuration = getArguments().getInt("max_video_duration", 10000);
        int mSortMode = getArguments().getInt("sort_mode", 2);
    }

    /**
     * Screen width in pixels, used as the output width for every ratio mode.
     */
    private int getVideoWidth() {
        return ScreenUtils.getScreenWidth(getContext());
    }

    /**
     * Derives output height from screen width and mRatioMode. With a 1080-pixel-wide screen, mode
     * 0 gives 1080*4/3 = 1440 and mode 1 gives 1080. Mode 2 uses the real screen height, e.g.
     * 2340, or 1080*16/9 = 1920 when that height reads below 100. Any other mode returns the width
     * unchanged. Integer division truncates, so a width of 1081 in mode 0 gives 1441.
     */
    private int getVideoHeight() {
        int screenWidth = ScreenUtils.getScreenWidth(getContext());
        if (screenWidth < 100) {
            screenWidth = getVideoWidth();
        }
        int width = screenWidth;
        switch (mRatioMode) {
            case 0:
                width = screenWidth * 4 / 3;
                break;
            case 1:
                width = screenWidth;
                break;
            case 2:
                int screenHeight = ScreenUtils.getScreenHeight(getContext());
                if (screenHeight < 100) {
                    width = screenWidth * 16 / 9;
                } else {
                    width = screenHeight;
                }
                break;
        }
        return width;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here pairs with the unregister in onStop.
        initPhoneStateManger();
        if (isCalling) {
            ToastUtils.showShortToast("通话中, 录制时静音");
        }
    }

    /**
     * 注册电话监听器
     */
    private void initPhoneStateManger() {
        // The null check stops a second listener from being registered if onStart runs again
        // before onStop clears the field.
        if (phoneStateManger == null) {
            phoneStateManger = new PhoneStateManger(getContext());
            phoneStateManger.registPhoneStateListener();
            phoneStateManger.setOnPhoneStateChangeListener(new PhoneStateManger.OnPhoneStateChangeListener() {
                @Override
                public void stateIdel() {
                    // Idle unmutes, while off-hook and ringing both mute, so recording stays
                    // silent while a call rings or is active.
                    videoRecordView.setRecordMute(false);
                    isCalling = false;
                }

                @Override
                public void stateOff() {
                    videoRecordView.setRecordMute(true);
                    isCalling = true;
                }

                @Override
                public void stateRinging() {
                    videoRecordView.setRecordMute(true);
                    isCalling = true;
                }
            });
        }
    }

    @Override
    protected void initListener() {
        /**
         * 把是否已有录制片段转发给外部监听
         */
        videoRecordView.setOnHasRecordPieceListener(new AliyunSVideoRecordView.OnHasRecordPieceListener() {
            @Override
            public void HasRecordPiece(boolean isHasRecord) {
                // Forwards the record view's piece state to whoever registered through
                // setOnHasRecordPieceListener, and drops it when nobody has.
                if (onHasRecordPieceListener != null) {
                    onHasRecordPieceListener.HasRecordPiece(isHasRecord);
                }
            }
        });
        //点击返回
        videoRecordView.setBackClickListener(new AliyunSVideoRecordView.OnBackClickListener() {
            @Override
            public void onClick() {
                // Back closes the hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        videoRecordView.setOnMusicSelectListener(new MusicSelectListener() {
            @Override
            public void onMusicSelect(MusicFileBean music, long startDuration) {
                // Music counts as used only when the bean, its local path and the file on disk all
                // exist. A null bean clears the flag, and musicFileBean is replaced even when the
                // file is missing.
                String localurl = music != null ? music.localurl : null;
                musicFileBean = music;
                if (music != null && !TextUtils.isEmpty(localurl) && new File(localurl).exists()) {
                    isUseMusic = true;
                } else {
                    isUseMusic = false;
                }
            }
        });

        videoRecordView.setOnResourceChoiceListener(new AliyunSVideoRecordView.OnResourceChoiceListener() {
            @Override
            public void onImageChoice(List<ImageData.ImageInfo> list) {

                // 2 marks an image selection; building the media list and opening the editor are
                // left to CreatPublishImageUtil.
                ugc_type = 2;
                mSvideoParam = CreatPublishImageUtil.creatVideoEditParam();
                CreatPublishImageUtil.transImageData(getActivity(), list, musicFileBean);

            }


            @Override
            public void onVideoChoice(List<VideoData.VideoInfo> list) {

                // 4 marks a video selection. The ratio, frame rate of 25, FILL crop and disabled
                // tail animation are fixed, while resolution, gop, bitrate, quality and codec come
                // from the launch arguments.
                ugc_type = 4;
                mSvideoParam = new AlivcSvideoEditParam.Build()
                        .setRatio(3)
                        .setResolutionMode(mResolutionMode)
                        .setHasTailAnimation(false)
                        .setEntrance(entrance)
                        .setCropMode(VideoDisplayMode.FILL)
                        .setFrameRate(25)
                        .setGop(mGop)
                        .setBitrate(mBitrate)
                        .setVideoQuality(mVideoQuality)
                        .setVideoCodec(mVideoCodec)
                        .build();
                // Conversion runs asynchronously, and the editor opens from its success consumer.
                transVideoData(list);
            }
        });

        videoRecordView.setCompleteListener(new AliyunSVideoRecordView.OnFinishListener() {
            @Override
            public void onComplete(String outputPath, int time) {
                // Wraps the recording as a single clip covering 0 to time. The import instance
                // then writes a project file whose path the editor receives.
                AliyunIImport importInstance = AliyunImportCreator.getImportInstance(getContext());
                importInstance.setVideoParam(mVideoParam);
                AliyunVideoClip.Builder builder = new AliyunVideoClip.Builder();
                AliyunVideoClip clip = builder.source(outputPath)
                        .startTime(0)
                        .endTime(time)
                        .displayMode(AliyunDisplayMode.DEFAULT)
                        .build();
                importInstance.addMediaClip(clip);
                String projectJsonPath = importInstance.generateProjectConfigure();

                Intent editor = new Intent();
                editor.setClassName(getContext(), EditorVideoActivity.class.getName());


                // The editor receives whether to replace audio and, only when that is true, the
                // music bean itself.
                editor.putExtra("is_replacemusic", isUseMusic);
                editor.putExtra("video_param", mVideoParam);

                editor.putExtra("project_json_path", projectJsonPath);
                if (isUseMusic) {//合成Musicbean
                    editor.putExtra("music_data", musicFileBean);
                }
                editor.putExtra(INTENT_PARAM_KEY_ENTRANCE, entrance);
                editor.putExtra("shotmodle", shotModle);
                // Recorded clips report type 4, the same value used for picked videos.
                editor.putExtra("ugc_type", 4);
                editor.putExtra(INTENT_PARAM_KEY_HAS_MUSIC, videoRecordView.isHasMusic());
                startActivity(editor);
            }

            @Override
            public void onPictureComplete(PictureBean pictureBean) {
                // Nothing opens when the picture has no path; otherwise only the picture bean and
                // shot mode travel to the editor.
                String path = pictureBean.path;
                if (!TextUtils.isEmpty(path)) {
                    Intent editor = new Intent();
                    editor.setClassName(getContext(), EditorVideoActivity.class.getName());
                    editor.putExtra("key_picture", pictureBean);
                    editor.putExtra(INTENT_KEY_SHOTMODLE, shotModle);
                    startActivity(editor);
                }
            }
        });
        // Each callback posts its work to the UI thread before touching the dialog or showing a
        // toast.
        mTransCoder.setTransCallback(new Transcoder.TransCallback() {
            @Override
            public void onError(Throwable throwable, int errorCode) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Code -20004002 gets its own message; -20004001 and every other code show
                        // the crop-error message.
                        switch (errorCode) {
                            case -20004002:
                                ToastUtils.showShortToast(R.string.alivc_not_supported_audio);

                                break;
                            case -20004001:
                                ToastUtils.showShortToast(R.string.alivc_crop_error);

                                break;
                            default:
                                ToastUtils.showShortToast(R.string.alivc_crop_error);
                                break;
                        }

                    }
                });


            }

            @Override
            public void onProgress(final int progress) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            // Shows progress as a percentage title, e.g. 42 becomes "42%".
                            progressDialog.setTitleText(progress + "%");
                        }

                    }
                });

            }

            @Override
            public void onComplete(final List<MediaInfo> list) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Opens the editor with the mSvideoParam, music and ugc_type last set by
                        // the choice callbacks.
                        EditorVideoActivity.startEditorActivity(getActivity(), mSvideoParam, (ArrayList<MediaInfo>) list, musicFileBean, ugc_type);
                    }
                });


            }

            @Override
            public void onCancelComplete() {

            }
        });
    }

    @SuppressLint("CheckResult")
    private void transVideoData(List<VideoData.VideoInfo> lists) {
        // Converts picked items on an IO thread and delivers the list on the main thread. Each
        // VideoInfo is copied into an intermediate MediaInfo and then into the final one, whose
        // duration depends on type. Non-GIF images get IMAGE_DURATION, animated GIFs become
        // "video" with a parsed duration, and other items keep the 0 set on the intermediate. Any
        // exception in the map, including one from a null mimeType, skips the editor and reaches
        // the error consumer.
        Observable.just(lists).map(new Function<List<VideoData.VideoInfo>, Object>() {
            @Override
            public Object apply(List<VideoData.VideoInfo> list) throws Exception {
                List<MediaInfo> mediaInfos = new ArrayList<>();
                for (VideoData.VideoInfo info : list) {
                    MediaInfo mediaIn = new MediaInfo();
                    mediaIn.filePath = info.path;
                    mediaIn.addTime = info.addTime;
                    mediaIn.duration = 0;
                    mediaIn.id = info.id;
                    mediaIn.mimeType = info.mimeType;
                    mediaIn.title = info.title;
                    mediaIn.thumbnailPath = info.path;
                    mediaIn.type = 1;
                    mediaIn.startTime = 0;

                    MediaInfo media = new MediaInfo();
                    media.addTime = mediaIn.addTime;
                    media.mimeType = mediaIn.mimeType;

                    // Both lower- and upper-case gif suffixes are matched; other image formats
                    // skip the parser.
                    if (mediaIn.mimeType.startsWith("image")) {
                        if (mediaIn.filePath.endsWith("gif") || mediaIn.filePath.endsWith("GIF")) {
                            //gif
                            NativeParser nativeParser = new NativeParser();
                            nativeParser.init(mediaIn.filePath);
                            try {
                            int videoFrameRate = 0;
                            // A GIF whose frame rate can't be parsed throws. This aborts the whole
                            // list, the error consumer below shows a toast, and the editor is
                            // not opened.
                            try {
                                videoFrameRate = Integer.parseInt(nativeParser.getValue(4));
                            } catch (Exception ex) {
                                ToastUtils.showShortToast("格式错误");
                                throw new Exception();
                            }
                            // A frame rate above 1 relabels the item as video and sets its
                            // duration to the parsed value at key 3 divided by 1000, so 2500000
                            // gives 2500. A rate of 0 or 1 gets the 3000 ms image duration.
                            if (videoFrameRate > 1) {   // 不是静态图片
                                media.mimeType = "video";
                                media.duration = Integer.parseInt(nativeParser.getValue(3)) / 1000;
                            } else {    // 静态图片
                                media.duration = IMAGE_DURATION;
                            }
                            } finally {
                                // The parser is released and disposed on every path, including a
                                // failed frame-rate parse.
                                nativeParser.release();
                                nativeParser.dispose();
                            }
                        } else {
                            media.duration = IMAGE_DURATION;
                        }
                    } else {
                        media.duration = mediaIn.duration;
                    }

                    media.filePath = mediaIn.filePath;
                    media.id = mediaIn.id;
                    media.isSquare = mediaIn.isSquare;
                    media.thumbnailPath = mediaIn.thumbnailPath;
                    media.title = mediaIn.title;
                    media.type = mediaIn.type;
                    mediaInfos.add(media);
                }
                return mediaInfos;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {
                // The map returns an ArrayList, so the cast required by the editor call holds.
                List<MediaInfo> list = (List<MediaInfo>) object;
                EditorVideoActivity.startEditorActivity(getActivity(), mSvideoParam, (ArrayList<MediaInfo>) list, musicFileBean, ugc_type);

            }
        }, new Consumer<Throwable>() {
            // Errors end here with a toast. A failed conversion leaves the user on the
            // record screen.
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtils.showShortToast(R.string.alivc_crop_error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden; onHiddenChanged restarts the preview when the fragment is shown
        // again.
        if (!fragmentIsGone) {
            videoRecordView.onResume();
            videoRecordView.startPreview();
        }
    }


    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQUEST_CODE_PLAY = 2002;
    private int mMinCropDuration;
    AlertDialog openAppDetDialog = null;

    @Override
    public void onPause() {
        // The preview stops on every pause, whether or not the fragment is hidden.
        videoRecordView.onPause();
        videoRecordView.stopPreview();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (phoneStateManger != null) {
            // The listener is detached before unregistering, and the field is nulled so the next
            // onStart builds a new manager.
            phoneStateManger.setOnPhoneStateChangeListener(null);
            phoneStateManger.unRegistPhoneStateListener();
            phoneStateManger = null;
        }
        if (videoRecordView != null) {
            videoRecordView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        /**
         * 释放资源
         */
        videoRecordView.destroyRecorder();
        mTransCoder.release();
        super.onDestroy();
        if (copyAssetsTask != null) {
            copyAssetsTask.cancel(true);
            copyAssetsTask = null;
        }
        if (initAssetPath != null) {
            initAssetPath.cancel(true);
            initAssetPath = null;
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.activity_alivc_svideo_record;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return for REQUEST_CODE_PLAY discards all recorded parts and closes the
        // activity.
        if (requestCode == REQUEST_CODE_PLAY && resultCode == Activity.RESULT_OK) {
            videoRecordView.deleteAllPart();
            getActivity().finish();
        }
    }


    public static final int PERMISSION_REQUEST_CODE = 1000;
    private AsyncTask<Void, Void, Void> copyAssetsTask;
    private AsyncTask<Void, Void, Void> initAssetPath;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // A single denied permission triggers the dialog. An empty result array counts as
            // granted and shows nothing.
            boolean flag = true;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                    break;
                }
            }
            if (flag)
                return;

            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage(getString(R.string.app_name) + "需要访问 \"相册\"、\"摄像头\" 和 \"外部存储器\",否则会影响绝大部分功能使用, 请到 \"应用信息 -> 权限\" 中设置！");
        dialog.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到该APP的设置界面
                Intent intent = new Intent();
                // Opens this app's details page in system settings as a new task, kept out of
                // history and recents.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                AlivcSvideoRecordFragment.this.startActivity(intent);
            }
        });
        // Back presses and outside touches do not dismiss it; the negative button simply closes
        // it.
        dialog.setCancelable(false);
        dialog.setNegativeButton("暂不设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog is built once and reused by later calls, and a call while it is showing does
        // nothing.
        if (openAppDetDialog == null) {
            openAppDetDialog = dialog.create();

        }
        if (openAppDetDialog != null && !openAppDetDialog.isShowing()) {
            openAppDetDialog.show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Mirrors the hidden state so onResume does not restart the preview for a hidden fragment.
        fragmentIsGone = hidden;
        if (!hidden) {
            if (videoRecordView != null) {
                videoRecordView.onResume();
                videoRecordView.startPreview();
            }
        } else {
            if (null != videoRecordView) {
                videoRecordView.onPause();
                videoRecordView.stopPreview();

            }
        }
    }

    /**
     * Holds the fragment weakly so a pending scan does not keep a destroyed fragment in memory. If
     * the fragment has been collected, the task returns without work.
     */
    public static class AssetPathInitTask extends AsyncTask<Void, Void, Void> {

        private final WeakReference<AlivcSvideoRecordFragment> weakReference;

        AssetPathInitTask(AlivcSvideoRecordFragment activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            AlivcSvideoRecordFragment activity = weakReference.get();
            if (activity != null) {
                activity.setAssetPath();
                return null;
            }
            return null;
        }
    }

    /**
     * Builds a fragment preset through AliyunSnapVideoParam and copies the values into arguments
     * under the keys getData reads. CHAT mode records without the clip step and with a 1000 ms
     * minimum. Every other mode needs clipping and has a 5000 ms minimum, and both cap at 60000
     * ms. For example, startRecord(ShotModle.CHAT) leads initData to call setNeedClip(false) and
     * setMinRecordTime(1000).
     */
    public static AlivcSvideoRecordFragment startRecord(ShotModle shotModle) {
        AliyunSnapVideoParam.Builder snapVideoParam = new AliyunSnapVideoParam.Builder()
                .setResolutionMode(3)
                .setRatioMode(2)
                .setRecordMode(2)//录制模式
                .setBeautyLevel(50)
                .setBeautyStatus(true)
                .setCameraType(AliEditParamConfig.mCameraType)
                .setFlashType(AliEditParamConfig.mFlashType)
                .setVideoQuality(AliEditParamConfig.mVideoQuality)//录制质量
                .setGop(250)
                .setVideoBitrate(0)//码率，非0 为abr模式 0为crf模式
                .setVideoCodec(AliEditParamConfig.mVideoCodec)
                .setMinVideoDuration(4000)
                .setMaxVideoDuration(60000)
                .setMinCropDuration(3000)
                .setFrameRate(30)//帧率
                .setCropMode(VideoDisplayMode.FILL);

        if (shotModle == ShotModle.CHAT) {
            snapVideoParam
                    .setNeedClip(false)
                .setMinDuration(1000);
        } else {
            snapVideoParam
                    .setNeedClip(true)
                .setMinDuration(5000);

        }
        // Set after the branch so both modes share the same cap.
        snapVideoParam.setMaxDuration(60000);
        AliyunSnapVideoParam mSnapVideoParam = snapVideoParam.build();
        Bundle bundle = new Bundle();
        bundle.putInt("video_resolution", mSnapVideoParam.getResolutionMode());
        bundle.putInt("video_ratio", mSnapVideoParam.getRatioMode());
        bundle.putInt("record_mode", mSnapVideoParam.getRecordMode());
        bundle.putStringArray("filter_list", mSnapVideoParam.getFilterList());
        bundle.putInt("beauty_level", mSnapVideoParam.getBeautyLevel());
        bundle.putBoolean("beauty_status", mSnapVideoParam.getBeautyStatus());
        bundle.putSerializable("camera_type", mSnapVideoParam.getCameraType());
        bundle.putSerializable("falsh_type", mSnapVideoParam.getFlashType());
        bundle.putBoolean("need_clip", mSnapVideoParam.isNeedClip());
        bundle.putInt("max_duration", mSnapVideoParam.getMaxDuration());
        bundle.putInt("min_duration", mSnapVideoParam.getMinDuration());
        bundle.putSerializable("video_quality", mSnapVideoParam.getVideoQuality());
        bundle.putInt("video_gop", mSnapVideoParam.getGop());
        bundle.putInt("video_bitrate", mSnapVideoParam.getVideoBitrate());
        bundle.putInt("sort_mode", mSnapVideoParam.getSortMode());
        bundle.putSerializable("video_codec", mSnapVideoParam.getVideoCodec());
        bundle.putInt("video_framerate", mSnapVideoParam.getFrameRate());
        bundle.putSerializable("crop_mode", mSnapVideoParam.getScaleMode());
        //图片视频参数
        bundle.putInt("min_crop_duration", mSnapVideoParam.getMinCropDuration());
        bundle.putInt("min_video_duration", mSnapVideoParam.getMinVideoDuration());
        bundle.putInt("max_video_duration", mSnapVideoParam.getMaxVideoDuration());
        bundle.putInt("sort_mode", mSnapVideoParam.getSortMode());

        // Stored under the key getData reads, so the mode is restored along with the arguments
        // when the fragment is recreated.
        bundle.putSerializable(INTENT_KEY_SHOTMODLE, shotModle);
        AlivcSvideoRecordFragment fragment = new AlivcSvideoRecordFragment();
        fragment.setArguments(bundle);
        return fragment;

    }

    /**
     * Optional external observer; it may stay null.
     */
    private OnHasRecordPieceListener onHasRecordPieceListener;

    public interface OnHasRecordPieceListener {
        void HasRecordPiece(boolean hasRecord);

    }

    /**
     * Can be set before or after initListener, since the forwarding callback reads the field on
     * each event.
     */
    public void setOnHasRecordPieceListener(OnHasRecordPieceListener onHasRecordPieceListener) {
        this.onHasRecordPieceListener = onHasRecordPieceListener;
    }
}

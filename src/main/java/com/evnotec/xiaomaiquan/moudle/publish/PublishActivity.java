/*
 * Final publish screen: it shows a cover image and a text box, and for voice posts it first mixes
 * the recorded voice with background music. initData reads the intent extras. A project config
 * path means the media is already composed, while a PublishVoiceBean starts an AudioTaskCreator
 * mix, downloading remote music first. The mix callbacks update the progress label and set
 * isComposeOk and isComposeIng, which gate publishing for type 3, the cover preview and the
 * back-press confirmation. Publishing writes the text, and for voice the mixed file and its
 * duration, into the PublishFetchManager singleton, posts a PublishEvent and closes the flow
 * through PublishEntryAcyivity, while the typed text is cached on destroy and restored on the next
 * open.
 */
package com.evnotec.xiaomaiquan.moudle.publish;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.idonans.lang.util.IOUtil;
import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.common.StringLengthInputFilter;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalImageData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalVoiceData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PublishVoiceBean;
import com.evnotec.xiaomaiquan.moudle.publish.edit.PublishPreviewActivty;
import com.evnotec.xiaomaiquan.moudle.publish.event.PublishEvent;
import com.evnotec.xiaomaiquan.moudle.publish.listener.MusicDownloadCallback;
import com.evnotec.xiaomaiquan.moudle.publish.util.AudioTaskCreator;
import com.evnotec.xiaomaiquan.moudle.publish.util.PublishFetchManager;
import com.evnotec.xiaomaiquan.net.download.DownLoadManager;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.KeyboardUtils;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.ThreadUtils;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.finic.PublishFinic;
import com.evnotec.xiaomaiquan.widget.RoundWebImageView;
import com.evnotec.xiaomaiquan.widget.dialog.KqDialogSureCancel;
import com.evnotec.xiaomaiquan.widget.dialog.LoadingDialog;
import com.evnotec.xiaomaiquan.widget.toolbar.TitleToolBar;
import com.evnotec.xiaomaiquan.widget.ugc.UgcTypeView;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布动态界面
 */
public class PublishActivity extends XMLBaseActivity {
    private static final String TAG = "PublishActivity";

    /**
     * Intent extra keys read in initData and iniImageView, so any caller opening this screen must
     * put its values under these exact strings.
     */
    public static final String KEY_PARAM_THUMBNAIL = "svideo_thumbnail";
    public static final String KEY_PARAM_CONFIG = "project_json_path";
    public static final String KEY_PARAM_VIDEO_WIDTH = "key_param_video_width";
    public static final String KEY_PARAM_VIDEO_HEIGHT = "key_param_video_height";
    public static final String KEY_PARAM_VIDEO_RATIO = "key_param_video_ratio";
    public static final String KEY_PARAM_VIDEO_PARAM = "videoParam";
    public static final String KEY_VOICE_UGC = "voice_ugc";
    public static final String VOICE_LOCALIMAGEDATA = "localImageData";
    public static final String MEDIAINFOS = "mediaInfos";
    public static final String UGC_MUSIC = "ugc_music";
    public static final String UGC_TYPE = "ugc_type";

    private EditText mEditText;
    private View publish_bt;
    private View tileImage_layout;
    private TitleToolBar mTitleToolBar;
    private AliyunVideoParam mVideoParam;
    private LocalImageData localImageData;
    private MusicFileBean musicFileBean;
    private String mThumbnailPath; //封面地址
    private String publishVoiceUrl; //合成后的声音地址
    private boolean show;
    private String videoName;
    private String videoPath;

    private RoundWebImageView tileImage;
    private TextView progress_text;
    /**
     * Both flags are written by the mix and download callbacks and read by the click handlers and
     * onBackPressed. isComposeOk starts false, so with neither a config path nor a voice bean it
     * stays false.
     */
    private boolean isComposeOk = false; // 合成状态
    private boolean isComposeIng = false; // 是否正在合成
    private String mediaInfosImage;

    private UgcTypeView mUgcTypeView;

    private Uri mUri;
    private AliyunIEditor mAliyunIEditor;  //编辑
    private AudioTaskCreator taskCreator;
    private PublishVoiceBean voiceBean; // 传过来的音频信息
    /**
     * Defaults to 0 when the extra is missing, which syncUgcType turns into -1. Type 3 is the one
     * whose publish is blocked until the mix has finished.
     */
    private int ugc_type; // 动态类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar()
                .apply();

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_publish);
    }

    @Override
    protected void initView() {
        StatusBarUtil.StatusBarLightMode(this);
        tileImage = getView(R.id.tileImage);
        mEditText = getView(R.id.mEditText);
        publish_bt = getView(R.id.publish_bt);
        progress_text = getView(R.id.progress_text);
        tileImage_layout = getView(R.id.tileImage_layout);
        mTitleToolBar = getView(R.id.mTitleToolBar);
        mUgcTypeView = getView(R.id.ugc_type);
        StatusBarUtil.setMarginSmart(getContext(), mTitleToolBar);
    }

    @Override
    protected void initData(Bundle bundle) {
        PublishFinic.add(this);
        String path = getIntent().getStringExtra(KEY_PARAM_CONFIG);
        mVideoParam = (AliyunVideoParam) getIntent().getSerializableExtra(KEY_PARAM_VIDEO_PARAM);
        voiceBean = (PublishVoiceBean) getIntent().getSerializableExtra(KEY_VOICE_UGC);
        localImageData = (LocalImageData) getIntent().getSerializableExtra(VOICE_LOCALIMAGEDATA);
        musicFileBean = (MusicFileBean) getIntent().getSerializableExtra(UGC_MUSIC);
        mediaInfosImage = getIntent().getStringExtra(MEDIAINFOS);
        ugc_type = getIntent().getIntExtra(UGC_TYPE, 0);

        // A non-empty config path wins over a voice bean: the media is taken as ready and no mix
        // starts.
        if (!TextUtils.isEmpty(path)) {
            mUri = Uri.parse(path);
            isComposeOk = true;
        } else if (voiceBean != null) { // 声音合成
            isComposeOk = false;
            startVoiceCompose(voiceBean);
        }
        iniImageView();
        initEditText();
    }

    private void startVoiceCompose(PublishVoiceBean voiceBean) {
        // Set before the download or mix begins, so a back press during either step asks for
        // confirmation.
        isComposeIng = true;
        progress_text.setText("1%");
        // 创建合成任务
        taskCreator = new AudioTaskCreator();
        taskCreator.setOnDecodeComposeListener(new AudioTaskCreator.OnDecodeComposeListener() {
            @Override
            public void onProgress(int progress) {
                // Progress is posted to the UI thread because the listener may be called off it;
                // only the label is touched there.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_text.setText(progress + "%");
                    }
                });

            }

            @Override
            public void onComplete(String outputPath) {
                // The flags and the output path are set directly in the callback, and only the
                // label update is posted to the UI thread. From here on, publishing and the
                // preview use the mixed file.
                isComposeIng = false;
                isComposeOk = true;
                publishVoiceUrl = outputPath;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress_text.setText("");
                    }
                });
            }
        });


        // A remote music file is downloaded first. Its local path overwrites musicPath in the
        // bean, and the mix then uses that local file. When the download fails nothing is mixed,
        // and isComposeIng is reset to false.
        if (isHttpUrl(voiceBean.musicPath)) {
            DownLoadManager manager = new DownLoadManager(getContext());
            manager.downloadMusic(voiceBean.musicPath, new MusicDownloadCallback() {
                @Override
                public void onFinish(String musicPath) {
                    voiceBean.musicPath = musicPath;
                    startMusicCompose(taskCreator, voiceBean);
                }

                @Override
                public void onError(Throwable throwable) {
                    // isComposeOk stays false here, so a type 3 post can no longer be published,
                    // the tile no longer previews and the back press no longer asks for
                    // confirmation.
                    isComposeIng = false;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress_text.setText("");
                            ToastUtils.showShortToast("背景音乐下载失败");
                        }
                    });
                }
            });
        } else {
            startMusicCompose(taskCreator, voiceBean);
        }
    }

    /**
     * Mixes voicePath with musicPath at the bean's two volumes. Progress and the output path
     * arrive through the listener set in startVoiceCompose.
     */
    private void startMusicCompose(AudioTaskCreator taskCreator, PublishVoiceBean voiceBean) {
        taskCreator.createMixAudioTask(voiceBean.voicePath, voiceBean.musicPath, voiceBean.voiceVolume, voiceBean.musicVolume);
    }

    /**
     * Runs on the publish button. Type 3 must wait for the mix, while other types go ahead
     * whatever isComposeOk holds. The loading dialog stays up until the final UI-thread step or
     * the error path dismisses it.
     */
    private void processComposeResult() {
        if (!isComposeOk && ugc_type == 3) {
            ToastUtils.showShortToast("请等待合成完毕");
        } else {
            LoadingDialog loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
            if (voiceBean != null) { // 合成的音编数据
                LocalVoiceData localVoiceData = new LocalVoiceData();
                localVoiceData.url = publishVoiceUrl;
                // MediaPlayer is used only to read the mixed file's duration in milliseconds.
                // prepare() blocks until the file is read, and the finally block releases the
                // player on the success path and on the error path alike.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(publishVoiceUrl);
                    mediaPlayer.prepare();
                    localVoiceData.duration = mediaPlayer.getDuration();
                    // Each run of spaces, tabs, carriage returns or newlines collapses to one
                    // space, so "hi\n\n there" becomes "hi there". Leading and trailing runs also
                    // become a single space rather than being removed.
                    String content = mEditText.getText().toString().replaceAll("[\\r\\s\\n]+", " ");
                    PublishFetchManager.getInstance().addVoiceSource(localVoiceData, content, localImageData);
                } catch (IOException e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                    return;
                } finally {
                    mediaPlayer.release();
                }
            } else if (PublishFetchManager.getInstance().getPublishDataBean() != null) {
                String content = mEditText.getText().toString().replaceAll("[\\r\\s\\n]+", " ");
                // 更新内容
                PublishFetchManager.getInstance().setContent(content);
            }
            // finishPublish relaunches the entry screen with FINISH_FLAG and CLEAR_TOP, which
            // removes this screen and any others stacked above the entry, and the entry then
            // finishes itself.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    loadingDialog.dismiss();
                    PublishEvent event = new PublishEvent();
                    event.startPublish = true;
                    EventBus.getDefault().post(event);
                    PublishEntryAcyivity.finishPublish(getContext());
                }
            });
        }
    }

    @Override
    protected void initLinstener() {
        publish_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps inside the AntiShakeUtils window are dropped, so one press does
                // not publish twice.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                processComposeResult();
            }
        });

        mTitleToolBar.getBackBt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tileImage_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens only once the media is ready. The mixed audio takes
                // precedence; otherwise the bean's video URL is shown with the chosen music URL,
                // or an empty string when there is none.
                if (isComposeOk) {
                    if (!TextUtils.isEmpty(publishVoiceUrl)) {
                        PublishPreviewActivty.start(getContext(), "", publishVoiceUrl, mThumbnailPath, ugc_type);
                    } else if (!TextUtils.isEmpty(PublishFetchManager.getInstance().getPublishDataBean().localVideoData.url)) {
                        PublishPreviewActivty.start(getContext(),
                                PublishFetchManager.getInstance().getPublishDataBean().localVideoData.url,
                                musicFileBean != null ? musicFileBean.url : "", mThumbnailPath, ugc_type);
                    }
                }
            }
        });

        mEditText.setFilters(new InputFilter[]{
                new StringLengthInputFilter(120, true),
        });
    }

    @SuppressLint("CheckResult")
    private void iniImageView() {
        mThumbnailPath = getIntent().getStringExtra(KEY_PARAM_THUMBNAIL);  //封面
        // A mediaInfos image, when given, replaces the thumbnail as the displayed cover, but
        // mThumbnailPath is still what the preview screen receives. The load flag is true only for
        // types 1 and 3.
        String loadPath = !TextUtils.isEmpty(mediaInfosImage) ? mediaInfosImage : mThumbnailPath;
        tileImage.load(loadPath, ugc_type==1||ugc_type==3);
        syncUgcType();
    }

    /**
     * 初始化填写动态的界面
     */
    private void initEditText() {
        // 读取缓存内容
        String content = PublishFetchManager.getInstance().getCacheContent();
        // Restores the text that onDestroy saved, so a draft survives leaving and reopening this
        // screen.
        if (!TextUtils.isEmpty(content )) {
            mEditText.setText(content);
        }
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        mEditText.performClick();
        // Focus is requested at once, and the keyboard is opened 200 ms later through the view's
        // message queue.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(getContext(), mEditText);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublishFinic.remove(this);
        progress_text.setText("");
        if (mEditText != null) {
            // Normalised the same way as on publish and stored as the cached draft. This runs on
            // every destroy, including the one that follows a publish.
            String content = mEditText.getText().toString().replaceAll("[\\r\\s\\n]+", " ");
            PublishFetchManager.getInstance().setCacheContent(content);
        }
        // taskCreator stays null when no voice mix was started.
        IOUtil.closeQuietly(taskCreator);
    }

    private boolean isHttpUrl(String url) {
        return (url.startsWith("http://") || url.startsWith("https://"));
    }

    @Override
    public void onBackPressed() {
        // Confirmation is asked only while a download or mix is running. The cancel button cancels
        // the editor compose when an editor exists and leaves the screen, while the sure button
        // keeps the mix going.
        if (isComposeIng) {
            KqDialogSureCancel kqDialogSureCancel = new KqDialogSureCancel(getContext());
            kqDialogSureCancel.setContentText("正在进行合成，确定要放弃吗？")
                    .setCancelText("返回预览").setSureText("继续合成")
                    .setRightBlack()
                    .setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            kqDialogSureCancel.dismiss();
                            if (mAliyunIEditor != null) {
                                mAliyunIEditor.cancelCompose();
                            }

                            PublishActivity.this.finish();
                        }
                    })
                    .setSureListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            kqDialogSureCancel.dismiss();
                        }
                    });
            kqDialogSureCancel.show();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * 同步动态类型
     */
    private void syncUgcType() {
        // Types 1 to 4 pass through unchanged, and any other value, the default 0 included,
        // becomes -1.
        int type ;
        if (ugc_type == 1) {
            type = 1;
        } else if (ugc_type == 2) {
            type = 2;
        } else if (ugc_type == 3) {
            type = 3;
        } else if (ugc_type == 4) {
            type = 4;
        } else { //错误参数
            type = -1;
        }
        mUgcTypeView.setUgcType(type);
    }
}

/*
 * Hosts the video editing screen: it reads the launch extras, resolves a project configuration
 * file and hands it, or a picture, to an EditorView that does the editing. The project file comes
 * from a supplied path or, failing that, is generated from the passed media clips through the
 * Aliyun import API, which needs the video parameters read first. Lifecycle callbacks are
 * forwarded to the EditorView, and startEditorActivity is the static entry that packs media clips,
 * video parameters and optional music into the launch intent.
 */
package com.evnotec.xiaomaiquan.moudle.publish.edit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.ButterKnife;

import com.aliyun.qupai.import_core.AliyunIImport;
import com.aliyun.qupai.import_core.AliyunImportCreator;
import com.aliyun.svideo.sdk.external.struct.common.AliyunImageClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.idonans.systeminsets.SystemUiHelper;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.moudle.publish.bean.AlivcSvideoEditParam;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MediaInfo;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PictureBean;
import com.evnotec.xiaomaiquan.moudle.publish.record.ShotModle;
import com.evnotec.xiaomaiquan.moudle.publish.view.EditorView;
import com.evnotec.xiaomaiquan.utils.StatusBarUtil;
import com.evnotec.xiaomaiquan.utils.finic.PublishFinic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditorVideoActivity extends XMLBaseActivity {



    /**
     * Intent extra keys read in initData; startEditorActivity fills only the video param, UGC
     * type, media info and music keys.
     */
    public static final String KEY_VIDEO_PARAM = "video_param";

    public static final String KEY_PROJECT_JSON_PATH = "project_json_path";

    public static final String KEY_MUSIC_DATA = "music_data";

    public static final String KEY_IS_REPLACEMUSIC = "is_replacemusic";

    public static final String KEY_PICTURE = "key_picture";

    public static final String UGC_TYPE = "ugc_type";

    public static final String KEY_INTENT_MEDIA_INFO = "key_media_info";

    /**
     * 选择视频的shotModle
     */
    public static final String INTENT_KEY_SHOTMODLE = "shotmodle";

    private EditorView editorView;


    private AliyunVideoParam mVideoParam;
    private PictureBean pictureBean;
    private MusicFileBean musicData;
    private boolean isReplaceMusic;
    private ShotModle shotModle = ShotModle.PUBLISH;

    /**
     * 2 is the only value that makes initData pass the media list on to the editor; an absent
     * extra reads as 0.
     */
    private int ugcType;

    //工程配置文件地址
    private Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the window draw beneath the status bar with a stable layout and with the
        // light-status-bar flag cleared.
        SystemUiHelper.from(getWindow())
                .layoutStatusBar()
                .layoutStable()
                .setLightStatusBar(false)
                .apply();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_editor_video);

    }

    @Override
    protected void initView() {
        ButterKnife.bind(EditorVideoActivity.this);
        StatusBarUtil.StatusBarLightMode(this);
        // editorView is used without null checks in initData, in the listener and in every
        // lifecycle forward, so this lookup must find the view.
        editorView = (EditorView) getView(R.id.mEditorView);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registered here and removed in onDestroy, so the PublishFinic entries stay paired.
        PublishFinic.add(this);

        Intent intent = getIntent();
        // Read before the project file is generated, because getProjectJsonPath configures the
        // importer with mVideoParam.
        mVideoParam = (AliyunVideoParam) intent.getSerializableExtra(KEY_VIDEO_PARAM);


        pictureBean = (PictureBean) intent.getSerializableExtra(KEY_PICTURE);
        musicData = (MusicFileBean) intent.getSerializableExtra(KEY_MUSIC_DATA);
        // If the extra is absent, the PUBLISH default is kept.
        ShotModle extraShotModle = (ShotModle) intent.getSerializableExtra(INTENT_KEY_SHOTMODLE);
        if (extraShotModle != null) {
            shotModle = extraShotModle;
        }
        isReplaceMusic = intent.getBooleanExtra(KEY_IS_REPLACEMUSIC, false);
        String path = intent.getStringExtra(KEY_PROJECT_JSON_PATH);
        ArrayList<MediaInfo> mediaInfos = intent.getParcelableArrayListExtra(KEY_INTENT_MEDIA_INFO);
        ugcType = intent.getIntExtra(UGC_TYPE, 0);
        // An explicit project path wins; the media list becomes a new project file only when no
        // path was given, and with neither, mUri stays null.
        if (path != null) {
            mUri = Uri.fromFile(new File(path));
        } else if (mediaInfos != null) {
            mUri = Uri.fromFile(new File(getProjectJsonPath(mediaInfos)));
        }

        // A URI with ugcType 2 and a media list uses the six-argument setParam, and any other URI
        // uses the five-argument form. Without a URI a picture is shown instead, and with neither,
        // only the shot mode is set.
        if (mUri != null) {
            if (ugcType == 2 && mediaInfos != null)
                editorView.setParam(mVideoParam, mUri, musicData, isReplaceMusic, ugcType, mediaInfos);
            else
                editorView.setParam(mVideoParam, mUri, musicData, isReplaceMusic, ugcType);
        } else if (pictureBean != null) {
            editorView.setPicture(pictureBean, 2);
        }

        editorView.setShotModle(shotModle);

    }

    @Override
    protected void initLinstener() {
        editorView.setEditViewClickListener(new EditorView.OnEditViewClickListener() {
            @Override
            public void OnBackClick() {
                finish();
            }
        });
    }

    /**
     * Each lifecycle callback below forwards to editorView after the superclass call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        editorView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        editorView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublishFinic.remove(this);
        editorView.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        editorView.onStop();
    }


    /**
     * Builds a project configuration through the Aliyun importer with one clip per media item, in
     * list order, then returns the generated file path.
     */
    private String getProjectJsonPath(List<MediaInfo> mediaInfos) {


        AliyunIImport mImport = AliyunImportCreator.getImportInstance(this);
        mImport.setVideoParam(mVideoParam);
        //根据录制数据或者本地视频选择的数据，设置参数
        final int len = mediaInfos.size();
        for (int i = 0; i < len; i++) {
            final MediaInfo mediaInfo = mediaInfos.get(i);
            // Items whose MIME type starts with neither video nor image are skipped, and a null
            // MIME type throws here.
            if (mediaInfo.mimeType.startsWith("video")) {
                // A video clip covers startTime to startTime + duration in MediaInfo units; for
                // example, start 2000 with duration 5000 ends at 7000.
                AliyunVideoClip source = new AliyunVideoClip.Builder()
                        .source(mediaInfo.filePath)
                        .startTime(mediaInfo.startTime)
                        .endTime(mediaInfo.startTime + mediaInfo.duration)
                        .build();
                mImport.addMediaClip(source);
            } else if (mediaInfo.mimeType.startsWith("image")) {
                // Images have no source offset, only a display duration.
                AliyunImageClip source = new AliyunImageClip.Builder()
                        .source(mediaInfo.filePath)
                        .duration(mediaInfo.duration)
                        .build();
                mImport.addMediaClip(source);
            }

        }


        String projectJsonPath = mImport.generateProjectConfigure();
        // Released only after the configuration is generated, because generation works from the
        // added clips.
        mImport.release();
        return projectJsonPath;
    }


    /**
     * Needs a non-empty media list, since an empty one throws IndexOutOfBoundsException here. The
     * first item is set on editParam so it is in place when generateVideoParam runs.
     */
    public static void startEditorActivity(Activity context, AlivcSvideoEditParam editParam, ArrayList<MediaInfo> mediaInfo, MusicFileBean musicFileBean, int ugcType) {
        Intent intent = new Intent(context, EditorVideoActivity.class);
        editParam.setMediaInfo(mediaInfo.get(0));
        intent.putExtra(EditorVideoActivity.KEY_VIDEO_PARAM, editParam.generateVideoParam());
        intent.putExtra(EditorVideoActivity.UGC_TYPE, ugcType);
        // No project path is sent, so the receiving initData generates the project from this list.
        intent.putParcelableArrayListExtra(EditorVideoActivity.KEY_INTENT_MEDIA_INFO, mediaInfo);
        intent.putExtra("hasTailAnimation", editParam.isHasTailAnimation());
        intent.putExtra("entrance", editParam.getEntrance());
        // Music is attached only when localurl is non-empty; otherwise musicData arrives as null.
        if (null != musicFileBean && !TextUtils.isEmpty(musicFileBean.localurl)) {
            intent.putExtra(EditorVideoActivity.KEY_MUSIC_DATA, musicFileBean);
        }

        context.startActivity(intent);
    }


}

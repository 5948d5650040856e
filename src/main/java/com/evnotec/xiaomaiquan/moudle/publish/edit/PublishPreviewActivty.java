/*
 * Previews a publish draft full screen according to ugcType: 2 plays video with separate music, 3
 * shows an image with music, and 4 plays video only. Any other value shows nothing. Video uses a
 * MediaPlayerClient from VideoPlayerManager, bound to the TXCloudVideoView and looped, with muting
 * applied through AudioUtils. Music uses the shared SingleMusicPlayer. onResume, onPause and
 * onDestroy resume, pause and release both players. Music calls are guarded by a non-empty
 * musicUrl and a ugcType other than 4. Tapping the root view closes the preview.
 */
package com.evnotec.xiaomaiquan.moudle.publish.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.base.XMLBaseActivity;
import com.evnotec.xiaomaiquan.common.player.MediaPlayerClient;
import com.evnotec.xiaomaiquan.common.player.VideoPlayerManager;
import com.evnotec.xiaomaiquan.common.view.WebImageView;
import com.evnotec.xiaomaiquan.moudle.publish.music.SingleMusicPlayer;
import com.evnotec.xiaomaiquan.utils.AudioUtils;

public class PublishPreviewActivty extends XMLBaseActivity implements MediaPlayerClient.IKQPlayerListener {
    /**
     * Extra keys shared by start and the init methods; renaming one breaks the lookup on the other
     * side.
     */
    private  static  final String VIDEOURL="videoUrl";
    private  static  final String MUSICURL="musicUrl";
    private  static  final String IMAGEURL="imageUrl";
    private  static  final String UGCTYPE="ugcType";
    private View root_view;
    private TXCloudVideoView mVideoView;

    private int ugcType;
    private String videoUrl,musicUrl,imageUrl;
    private MediaPlayerClient mPlayerClient;
    private WebImageView mWebImageView;

    public static void start(Context context, String videoUrl, String musicUrl, String imageUrl, int ugcType) {
        Intent intent = new Intent(context, PublishPreviewActivty.class);
        // NEW_TASK lets callers start the preview from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(VIDEOURL, videoUrl);
        intent.putExtra(MUSICURL, musicUrl);
        intent.putExtra(IMAGEURL, imageUrl);
        intent.putExtra(UGCTYPE, ugcType);
        context.startActivity(intent);
    }
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_publish_preview_activty);
    }

    @Override
    protected void initView() {
        mVideoView = (TXCloudVideoView) getView(R.id.video_view);
        root_view=getView(R.id.root_view);
        mWebImageView=(WebImageView) getView(R.id.mWebImageView);
    }


    @Override
    protected void initData(Bundle bundle) {
        // A missing extra gives 0, which matches no case, so neither player is created and the
        // lifecycle guards skip both.
        ugcType=getIntent().getIntExtra(UGCTYPE, 0);
        switch (ugcType){
            case 2:
                initVideoPlayer();
                initVoicePlayer();
                break;
            case 3:
                initImage();
                initVoicePlayer();
                break;
            case 4:
                initVideoPlayer();
                break;
        }
    }

    private void initImage() {
        imageUrl=getIntent().getStringExtra(IMAGEURL);
        if (!TextUtils.isEmpty(imageUrl)){
            mWebImageView.setUrl(imageUrl,true);
        }
    }

    private void initVoicePlayer() {
        // Kept in a field because onResume, onPause and onDestroy check it before touching
        // SingleMusicPlayer.
        musicUrl=getIntent().getStringExtra(MUSICURL);
        SingleMusicPlayer.getInstance().playMusic(musicUrl);
    }

    private void initVideoPlayer() {
        videoUrl=getIntent().getStringExtra(VIDEOURL);
        //创建player对象
        if (!TextUtils.isEmpty(videoUrl)){
            // If the player for this url is already prepared, it resumes at once; otherwise
            // autoplay starts it when preparation finishes.
            mPlayerClient= VideoPlayerManager.getInstance().getPlayer(videoUrl);
            mPlayerClient.setRenderMode(1);//适配
            mPlayerClient.setLoop(true);//循环播放
            //将这个View绑定到player对象
            mPlayerClient.bindVideoView(mVideoView);
            //设置播放状态回调
            mPlayerClient.setPlayerListener(this);
            if (mPlayerClient.isPrepared()){
                Log.d("MeetDebug", "视频 active isPrepared"  );
                mPlayerClient.resume();
            }else {
                Log.d("MeetDebug", "视频 active setAutoPlay"  );
                mPlayerClient.setAutoPlay(true);
            }
            // Muting happens after binding and is repeated in onResume each time playback resumes.
            AudioUtils.muteAudio(true);
        }

    }

    @Override
    protected void initLinstener() {
        root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerClient!=null){
            mPlayerClient.resume();
            AudioUtils.muteAudio(true);
        }

        // For type 4, initVoicePlayer is never called, so musicUrl stays null; the ugcType test
        // keeps type 4 off the shared music player either way.
        if (!TextUtils.isEmpty(musicUrl)&&ugcType!=4) {
            SingleMusicPlayer.getInstance().resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerClient!=null){
            mPlayerClient.pause();
        }
        if (!TextUtils.isEmpty(musicUrl)&&ugcType!=4) {
            SingleMusicPlayer.getInstance().pause();
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseVideoPlayer();
        if (!TextUtils.isEmpty(musicUrl)&&ugcType!=4) {
            SingleMusicPlayer.getInstance().releasePlayer();
        }
    }

    private void releaseVideoPlayer() {
        if (mPlayerClient!=null){
            // The listener is cleared before onDestory so that later player callbacks no longer
            // reach this finished activity.
            mPlayerClient.setPlayerListener(null);
            mPlayerClient.onDestory();
        }
    }

    /**
     * Loading and prepared callbacks are left empty, so the screen shows no buffering state.
     */
    @Override
    public void onLoading() {

    }

    @Override
    public void onLoadingEnd() {

    }

    @Override
    public void onPrepared() {

    }
}

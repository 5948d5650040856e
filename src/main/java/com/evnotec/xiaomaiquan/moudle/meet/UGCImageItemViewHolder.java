/*
 * Shows an image-type post as a page: a looping video surface, the post's background music with a
 * sound visualizer, and the shared caption and like area. active builds both players from the
 * post's URLs, and deactive releases them. Fragment pause and resume only pause or restart the
 * players, using mIsActive so neither runs twice. Tapping the video toggles mStopped and the play
 * button, which pauses or resumes the music. The video client's listener callbacks show and hide a
 * thin loading bar at the bottom.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.player.AudioPlayerManager;
import com.evnotec.xiaomaiquan.common.player.MediaPlayerClient;
import com.evnotec.xiaomaiquan.common.player.VideoPlayerManager;
import com.evnotec.xiaomaiquan.moudle.meet.view.MyVisualizerView;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.AudioUtils;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.PermissionUtil;
import com.evnotec.xiaomaiquan.utils.ViewUtils;

public class UGCImageItemViewHolder extends MeetViewHolder implements MediaPlayerClient.IKQPlayerListener{

    private TXCloudVideoView mVideoView;
    /**
     * Guards against building players twice; onFragmentPause also clears it so that
     * onFragmentResume knows to restart.
     */
    private boolean mIsActive;
    /**
     * Video client from VideoPlayerManager, non-null only between initVideoPlayer and
     * releaseVideoPlayer.
     */
    private MediaPlayerClient mPlayerClient;
    private MyVisualizerView visualizer;
    /**
     * Background music player; null when the post has no music or after releaseAudioPlayer.
     */
    private SimpleExoPlayer mPlayer;
    private View mLoadingView;
    private FrameLayout mContentView;
    /**
     * The running loading animation; each startLoadingAnimation replaces it rather than adding
     * another.
     */
    private AnimatorSet mAnimSet;

    public UGCImageItemViewHolder(@NonNull ViewGroup parent) {
        super(parent);
    }

    @Override
    public void bindData(UGCData data) {
        Log.d("MeetDebug", "图片  bindData");
        super.bindData(data);
        // mCommonArea is created in getContentView, so the content must be built before data is
        // bound.
        mCommonArea.bindData(data);
    }

    @Override
    public View getContentView(Context context) {
        mContentView = new FrameLayout(context);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mVideoView = new TXCloudVideoView(mContentView.getContext());
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped. Each accepted tap flips mStopped and shows or
                // removes the play button; pause and play act only on the music player.
                if (AntiShakeUtils.isInvalidClick(v)) {
                    return;
                }
                if (mStopped) {
                    mStopped = false;
                    mRootView.removeView(mPlayBtn);
                    play();
                } else {
                    mStopped = true;
                    mRootView.addView(mPlayBtn, mPlayBtnLayout);
                    pause();
                }
            }
        });
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Children stack in the order they are added: the video at the back, then the mask, the
        // caption area, the visualizer and the loading bar on top.
        mContentView.addView(mVideoView, lp1);

        ImageView bottomMask = new ImageView(context);
        bottomMask.setBackgroundResource(R.mipmap.meet_bottom_mask);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.BOTTOM;
        mContentView.addView(bottomMask, lp2);

        // 2 is the image UGC type
        mCommonArea = new MeetCommonContentArea(context, 2);
        mCommonArea.setLikeAnimationListener(this);
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.BOTTOM;
        // The caption area sits 60dp above the bottom, so the 100dp visualizer band added next
        // overlaps its lower 40dp.
        lp3.bottomMargin = DensityUtils.dp2px(60);
        mContentView.addView(mCommonArea, lp3);

        visualizer = new MyVisualizerView(context);
        FrameLayout.LayoutParams lp4 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(100));
        lp4.gravity = Gravity.BOTTOM;
        mContentView.addView(visualizer, lp4);

        mLoadingView = new View(context);
        mLoadingView.setBackgroundColor(Color.WHITE);
        // Hidden until a load starts; a 2dp bar across the bottom edge.
        mLoadingView.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp5 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(2));
        lp5.gravity = Gravity.BOTTOM;
        mContentView.addView(mLoadingView, lp5);
        return mContentView;
    }

    private void initVideoPlayer() {
        if (mData.video != null && !TextUtils.isEmpty(mData.video.url)) {
            KQLog.d("MeetDebug", "图片 url:" + mData.video.url);
            // The client is fetched by URL, so a client already warmed by preLoadNextItem may
            // already be prepared.
            mPlayerClient = VideoPlayerManager.getInstance().getPlayer(mData.video.url);
            mPlayerClient.setRenderMode(1);
            mPlayerClient.setLoop(true);
            mPlayerClient.bindVideoView(mVideoView);
            mPlayerClient.setPlayerListener(this);
            // A prepared client resumes at once. Otherwise the loading bar shows until onPrepared,
            // and autoplay starts playback.
            if (mPlayerClient.isPrepared()) {
                Log.d("MeetDebug", "图片 active isPrepared");
                mPlayerClient.resume();
            } else {
                Log.d("MeetDebug", "图片 active setAutoPlay");
                startLoadingAnimation();
                mPlayerClient.setAutoPlay(true);
            }
        }
    }

    private void releaseVideoPlayer() {
        if (mPlayerClient != null) {
            Log.d("MeetDebug", "图片  releaseVideoPlayer");
            // The listener is detached before the client is destroyed, so no callback reaches this
            // holder afterwards.
            mPlayerClient.setPlayerListener(null);
            mPlayerClient.onDestory();
            stopLoadingAnimation();
            // Set to null so onFragmentResume rebuilds the video instead of resuming this client.
            mPlayerClient = null;
        }
    }

    private void initAudioPlayer() {
        if (mData.bg_music != null && !TextUtils.isEmpty(mData.bg_music.url)) {
            mPlayer =
                    AudioPlayerManager.getInstance().getPlayer(mData.bg_music.url);
            mPlayer.setPlayWhenReady(true);
            // The visualizer reads the player's audio session, which Android allows only with
            // RECORD_AUDIO; without that permission the visualizer is hidden while the music still
            // plays. If attaching throws, the visualizer keeps its previous visibility.
            if (PermissionUtil.isHasPermissions(Manifest.permission.RECORD_AUDIO)) {
                try {
                    visualizer.setAudioSessionId(mPlayer.getAudioSessionId());
                    ViewUtils.showView(visualizer);
                } catch (Exception e) {

                }
            } else {
                ViewUtils.hideView(visualizer);
            }
            AudioUtils.muteAudio(true);
        }
    }

    private void releaseAudioPlayer() {
        if (mPlayer != null) {
            Log.d("MeetDebug", "图片  releaseAudioPlayer");
            mPlayer.setPlayWhenReady(false);
            mPlayer.release();
            mPlayer = null;
        }
        // The visualizer is released and hidden even when no music player existed.
        if (visualizer != null) {
            visualizer.release();
            ViewUtils.hideView(visualizer);
        }
    }

    private void startLoadingAnimation() {
        mLoadingView.setVisibility(View.VISIBLE);

        // Both animators cycle over 800 ms and repeat forever. At 400 ms the bar is fully opaque
        // and full width; at 0 and 800 ms it is invisible with zero width.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(mLoadingView, "alpha", 0, 1, 0);
        oa1.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(mLoadingView, "scaleX", 0, 1, 0);
        oa2.setRepeatCount(ValueAnimator.INFINITE);

        // Any previous set is cancelled first, so only one animation drives the bar.
        if (mAnimSet != null) {
            mAnimSet.cancel();
        }
        mAnimSet = new AnimatorSet();
        mAnimSet.setDuration(800);
        mAnimSet.play(oa1).with(oa2);
        mAnimSet.start();
    }

    private void stopLoadingAnimation() {
        // Without a started animation, the bar's visibility is left as it is.
        if (mAnimSet != null) {
            mAnimSet.cancel();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void active() {
        Log.d("MeetDebug", "图片  active");
        // Repeated calls while active do nothing.
        if (!mIsActive) {
            mIsActive = true;
            initVideoPlayer();
            initAudioPlayer();
        }
    }

    @Override
    public void deactive() {
        KQLog.d("MeetDebug", "图片  deactive");
        super.deactive();
        // Both players are released whatever mIsActive was, and the cleared flag lets the next
        // active rebuild them.
        if (mIsActive) {
            mIsActive = false;
        }
        releaseVideoPlayer();
        releaseAudioPlayer();
    }

    @Override
    public void pause() {
        KQLog.d("MeetDebug", "图片  pause");
        // Only the music and the visualizer pause here; the video client keeps running.
        if (mPlayer != null) {
            visualizer.pause();
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void play() {
        KQLog.d("MeetDebug", "图片  play");
        // Does nothing when the post has no music.
        if (mPlayer != null) {
            visualizer.start();
            mPlayer.setPlayWhenReady(true);
            AudioUtils.muteAudio(true);
        }
    }

    @Override
    public void onFragmentPause() {
        KQLog.d("MeetDebug", "图片  onFragmentPause mIsActive:" + mIsActive);
        super.onFragmentPause();
        // mIsActive is cleared so the next onFragmentResume restarts playback. The video is
        // paused too, as a tap never stops it; music the user stopped is left untouched.
        if (mIsActive) {
            mIsActive = false;
            if (mPlayerClient != null) {
                mPlayerClient.pause();
            }
            if (!mStopped) {
                if (mPlayer != null) {
                    visualizer.pause();
                    mPlayer.setPlayWhenReady(false);
                }
            }
        }
    }

    @Override
    public void onFragmentResume() {
        KQLog.d("MeetDebug", "图片  onFragmentResume mIsActive:" + mIsActive);
        // A live video client is resumed, and so is a live music player, with the visualizer
        // reattached to its session. With neither, because deactive released them, both players
        // are rebuilt. A user-stopped item keeps its music stopped even though mIsActive becomes
        // true.
        if (!mIsActive) {
            mIsActive = true;
            if (mPlayerClient != null) {
                mPlayerClient.resume();
            }
            if (!mStopped) {
                if (mPlayer != null) {
                    visualizer.setAudioSessionId(mPlayer.getAudioSessionId());
                    mPlayer.setPlayWhenReady(true);
                    AudioUtils.muteAudio(true);
                } else if (mPlayerClient == null) {
                    initVideoPlayer();
                    initAudioPlayer();
                }
            }
        }
    }

    @Override
    public void onPrepared() {
        // Called through the video client's listener; together with onLoading and onLoadingEnd, it
        // keeps the loading bar in step with buffering.
        stopLoadingAnimation();
    }

    @Override
    public void onLoading() {
        startLoadingAnimation();
    }

    @Override
    public void onLoadingEnd() {
        stopLoadingAnimation();
    }
}

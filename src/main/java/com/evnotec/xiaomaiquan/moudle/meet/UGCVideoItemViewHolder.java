/*
 * Shows a video post full screen, with a bottom mask image, the shared content area and a thin
 * loading bar. The player client comes from VideoPlayerManager keyed by URL, is bound to the video
 * view in active, and is torn down in deactive. pause, play and the fragment pause and resume
 * hooks drive the client, and the fragment hooks skip it while the user has tapped to stop. The
 * client's callbacks start and stop the loading-bar animation.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.player.MediaPlayerClient;
import com.evnotec.xiaomaiquan.common.player.VideoPlayerManager;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.AudioUtils;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;

public class UGCVideoItemViewHolder extends MeetViewHolder implements MediaPlayerClient.IKQPlayerListener {

    /**
     * Guards active and onFragmentResume against repeated calls, and is cleared by deactive and
     * onFragmentPause.
     */
    private boolean mIsActive;

    private TXCloudVideoView mVideoView;
    private View mLoadingView;
    /**
     * Holds the running loading animation so it can be cancelled before a new one starts or when
     * loading ends.
     */
    private AnimatorSet mAnimSet;

    private MediaPlayerClient mPlayerClient;
    private FrameLayout mContentView;

    public UGCVideoItemViewHolder(@NonNull ViewGroup parent) {
        super(parent);
    }

    @Override
    public void bindData(UGCData UGCData) {
        Log.d("MeetDebug", "视频  bindData");
        super.bindData(UGCData);
        // Only the content area is filled here. The video is not touched until active calls
        // initVideoPlayer.
        mCommonArea.bindData(UGCData);
    }

    private void initVideoPlayer() {
        // This needs mData to be bound. Without a video URL, no client is obtained and playback
        // calls do nothing.
        if (mData.video != null && !TextUtils.isEmpty(mData.video.url)) {
            KQLog.d("MeetDebug", "视频 url:" + mData.video.url);
            mPlayerClient = VideoPlayerManager.getInstance().getPlayer(mData.video.url);
            mPlayerClient.setRenderMode(1);
            // The client loops playback and reports to this holder through onPrepared, onLoading
            // and onLoadingEnd.
            mPlayerClient.setLoop(true);
            mPlayerClient.bindVideoView(mVideoView);
            mPlayerClient.setPlayerListener(this);
            // A client that is already prepared resumes at once with no loading bar. Otherwise the
            // bar is shown and autoplay starts playback once the video is ready.
            if (mPlayerClient.isPrepared()) {
                Log.d("MeetDebug", "视频 active isPrepared");
                mPlayerClient.resume();
            } else {
                Log.d("MeetDebug", "视频 active setAutoPlay");
                startLoadingAnimation();
                mPlayerClient.setAutoPlay(true);
            }
            AudioUtils.muteAudio(true);
        }
    }

    private void releaseVideoPlayer() {
        if (mPlayerClient != null) {
            // The listener is detached before destroying the client, so teardown triggers no
            // loading callbacks into this holder.
            mPlayerClient.setPlayerListener(null);
            mPlayerClient.onDestory();
            stopLoadingAnimation();
        }
    }

    @Override
    public View getContentView(Context context) {
        mContentView = new FrameLayout(context);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mVideoView = new TXCloudVideoView(mContentView.getContext());
        // A tap toggles mStopped, removing or adding the play button on mRootView and then calling
        // play or pause. Taps rejected by AntiShakeUtils are ignored.
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView.addView(mVideoView, params);

        ImageView imageView = new ImageView(context);
        // The bottom mask image wraps its height and sits at the bottom, under the content area
        // that is added next.
        imageView.setBackgroundResource(R.mipmap.meet_bottom_mask);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.BOTTOM;
        mContentView.addView(imageView, params1);

        mCommonArea = new MeetCommonContentArea(context, 4);
        mCommonArea.setLikeAnimationListener(this);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.BOTTOM;
        params2.bottomMargin = DensityUtils.dp2px(60);
        mContentView.addView(mCommonArea, params2);

        mLoadingView = new View(context);
        mLoadingView.setBackgroundColor(Color.WHITE);
        mLoadingView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(2));
        params3.gravity = Gravity.BOTTOM;
        mContentView.addView(mLoadingView, params3);

        return mContentView;
    }

    private void startLoadingAnimation() {
        mLoadingView.setVisibility(View.VISIBLE);
        // Alpha and horizontal scale each run 0 to 1 to 0, so over 800ms the bar fades in while
        // widening from its centre (the default pivot), then shrinks and fades out, repeating
        // forever.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLoadingView, "alpha", 0f, 1f, 0f);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mLoadingView, "scaleX", 0f, 1f, 0f);
        animator1.setRepeatCount(ObjectAnimator.INFINITE);
        // Each call cancels any previous set, then builds a new set and overwrites mAnimSet.
        if (mAnimSet != null) {
            mAnimSet.cancel();
        }
        mAnimSet = new AnimatorSet();
        // The set's duration applies to both child animators, so each full cycle lasts 800ms.
        mAnimSet.setDuration(800);
        mAnimSet.play(animator).with(animator1);
        mAnimSet.start();
    }

    private void stopLoadingAnimation() {
        // Before the first start, mAnimSet is null, but the bar is already GONE, so skipping the
        // hide is harmless.
        if (mAnimSet != null) {
            mAnimSet.cancel();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void active() {
        Log.d("MeetDebug", "视频  active");
        if (!mIsActive) {
            mIsActive = true;
            initVideoPlayer();
        }
    }

    @Override
    public void deactive() {
        Log.d("MeetDebug", "视频  deactive");
        super.deactive();
        if (mIsActive) {
            mIsActive = false;
        }
        // The client is released whether or not the holder was active.
        releaseVideoPlayer();
    }

    @Override
    public void pause() {
        Log.d("MeetDebug", "视频  pause");
        if (mPlayerClient != null) {
            mPlayerClient.pause();
        }
    }

    @Override
    public void play() {
        Log.d("MeetDebug", "视频  play");
        if (mPlayerClient != null) {
            mPlayerClient.resume();
            // AudioUtils.muteAudio(true) is called on every resume, just as in initVideoPlayer.
            AudioUtils.muteAudio(true);
        }
    }

    @Override
    public void onFragmentPause() {
        Log.d("MeetDebug", "视频  onFragmentPause mIsActive:" + mIsActive);
        super.onFragmentPause();
        // Clearing mIsActive lets the next onFragmentResume pass its guard. A user-stopped video
        // is left as it is.
        if (mIsActive) {
            mIsActive = false;
            if (!mStopped) {
                if (mPlayerClient != null) {
                    mPlayerClient.pause();
                }
            }
        }
    }

    @Override
    public void onFragmentResume() {
        Log.d("MeetDebug", "视频  onFragmentResume mIsActive:" + mIsActive);
        if (!mIsActive) {
            mIsActive = true;
            if (!mStopped) {
                if (mPlayerClient != null) {
                    mPlayerClient.resume();
                    AudioUtils.muteAudio(true);
                } else {
                    // With no client yet, the full setup runs, including the loading bar when the
                    // video is not prepared.
                    initVideoPlayer();
                }
            }
        }
    }

    @Override
    public void onPrepared() {
        // Preparation, the start of buffering and the end of buffering map directly to hiding,
        // showing and hiding the loading bar.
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

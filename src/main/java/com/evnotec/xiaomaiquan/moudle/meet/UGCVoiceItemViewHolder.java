/*
 * Builds and drives one full-screen voice post page: a background image under a dark mask, the
 * shared content area near the bottom, and a circular visualizer fed from the player's audio
 * session. getContentView must run before bindData or any player call, because it creates the
 * views they touch. active() and onFragmentResume() get a player for the item's voice url and
 * start it, deactive() releases it, and onFragmentPause() only stops playback. mIsActive guards
 * against setting up twice, and the inherited mStopped records a pause chosen by tapping the
 * background, which resume respects.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.player.AudioPlayerManager;
import com.evnotec.xiaomaiquan.common.view.WebImageView;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.AudioUtils;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.PermissionUtil;
import com.evnotec.xiaomaiquan.utils.ViewUtils;
import com.evnotec.xiaomaiquan.widget.visualizerview.model.AnimSpeed;
import com.evnotec.xiaomaiquan.widget.visualizerview.model.PaintStyle;
import com.evnotec.xiaomaiquan.widget.visualizerview.visualizer.CircleLineVisualizer;

/**
 * 语音ugc面板
 */
public class UGCVoiceItemViewHolder extends MeetViewHolder implements Player.EventListener {

    /**
     * Root frame returned by getContentView; children draw in add order (background, mask, content
     * area, visualizer), so each later one sits on top.
     */
    protected FrameLayout mContentView;
    protected WebImageView mBackImage;

    protected View mMaskView;
    /**
     * Null until initPlayer finds a non-empty voice url, and null again after releasePlayer; every
     * use checks for null first, so play and pause do nothing without a player.
     */
    private SimpleExoPlayer mPlayer;
    /**
     * Set by active or onFragmentResume, cleared by deactive or onFragmentPause; while true, a
     * second active() call skips initPlayer.
     */
    private boolean mIsActive;
    /**
     * Created in getContentView and kept GONE until initPlayer attaches it to an audio session.
     */
    private CircleLineVisualizer visualizer;

    public UGCVoiceItemViewHolder(@NonNull ViewGroup parent) {
        super(parent);
    }

    /**
     * With no voice or an empty url nothing happens and mPlayer stays null. Otherwise playback
     * starts at once with this holder as listener, and the visualizer is shown only if
     * RECORD_AUDIO is granted and attaching the session id throws nothing; any Throwable is
     * printed and the visualizer keeps its current visibility.
     */
    private void initPlayer() {
        if (mData.voice != null && !TextUtils.isEmpty(mData.voice.url)) {
            mPlayer = AudioPlayerManager.getInstance().getPlayer(mData.voice.url);
            mPlayer.setPlayWhenReady(true);
            mPlayer.addListener(this);
            if (!PermissionUtil.isHasPermissions(Manifest.permission.RECORD_AUDIO)){
                ViewUtils.hideView(visualizer);
            }else {
                try {
                    visualizer.setAudioSessionId(mPlayer.getAudioSessionId());
                    ViewUtils.showView(visualizer);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            AudioUtils.muteAudio(true);
        }
    }


    /**
     * Clearing mPlayer lets onFragmentResume later rebuild through initPlayer; on a repeat call
     * only the visualizer part runs, since mPlayer is already null.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            mPlayer.release();
            mPlayer = null;
            Log.d("MeetDebug", "语音  releasePlayer");
        }
        if (visualizer != null) {
            visualizer.release();
            ViewUtils.hideView(visualizer);
        }
    }

    @Override
    public void bindData(UGCData data) {
        Log.d("MeetDebug", "语音  bindData");
        super.bindData(data);
        if (data != null) {
            mCommonArea.bindData(data);
            //更改背景
            if (data.bg_image != null && !TextUtils.isEmpty(data.bg_image.url)) {
                KQLog.d("MeetDebug", "语音  背景图:" + data.bg_image.url);
                mBackImage.setUrl(data.bg_image.url);
            }
        }
    }

    @Override
    public View getContentView(Context context) {
        mContentView = new FrameLayout(context);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        mBackImage = new WebImageView(context);
        mBackImage.setGifEnable(true);
        mBackImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Tapping the background toggles a user pause: it shows the inherited mPlayBtn on
        // mRootView and pauses, or removes it and plays; clicks AntiShakeUtils reports as invalid
        // are dropped.
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AntiShakeUtils.isInvalidClick(v)) return;
                //停止类型指点击暂停按钮后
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
        // One params object serves both the background and the mask, as both fill the frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        mContentView.addView(mBackImage, layoutParams);

        mMaskView = new View(context);
        // ARGB 0x66000000 is black at alpha 0x66, that is 102 of 255 or about 40% opaque.
        mMaskView.setBackgroundColor(0x66000000);
        mContentView.addView(mMaskView, layoutParams);

        mCommonArea = new MeetCommonContentArea(context, 3);
        mCommonArea.setLikeAnimationListener(this);
        // Full width, own height, pinned to the bottom and lifted 60dp.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -2);
        layoutParams2.gravity = Gravity.BOTTOM;
        layoutParams2.bottomMargin = DensityUtils.dp2px(60);
        mContentView.addView(mCommonArea, layoutParams2);

        visualizer = new CircleLineVisualizer(context);
        FrameLayout.LayoutParams visualizerParams = new FrameLayout.LayoutParams(-1, -1);
        visualizerParams.gravity = Gravity.CENTER;
        visualizer.setColor(ContextCompat.getColor(getContext(), R.color.white));
        visualizer.setDensity(0.5f);
        visualizer.setAnimationSpeed(AnimSpeed.MEDIUM);
        visualizer.setPaintStyle(PaintStyle.FILL);
        // Starts hidden; only initPlayer makes it visible.
        visualizer.setVisibility(View.GONE);
        mContentView.addView(visualizer, visualizerParams);

        return mContentView;
    }

    @Override
    public void active() {
        Log.d("MeetDebug", "语音  active:" + mIsActive);
        if (!mIsActive) {
            mIsActive = true;
            //资源回收后需要重新获取播放信息
            initPlayer();
        }
    }

    @Override
    public void deactive() {
        Log.d("MeetDebug", "语音  deactive:" + mIsActive);
        super.deactive();
        if (mIsActive) {
            mIsActive = false;
        }
        //释放资源
        releasePlayer();

    }

    @Override
    public void pause() {
        // The call takes effect in any playback state, so a pause while buffering holds.
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void play() {
        // As in pause(), this acts in any playback state.
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
            AudioUtils.muteAudio(true);
        }
    }


    @Override
    public void onFragmentPause() {
        Log.d("MeetDebug", "语音  onFragmentPause");
        super.onFragmentPause();
        if (mIsActive) {
            mIsActive = false;
            if (!mStopped && mPlayer != null) {
                mPlayer.setPlayWhenReady(false);
            }
        }
    }


    @Override
    public void onFragmentResume() {
        Log.d("MeetDebug", "语音  onFragmentResume");
        if (!mIsActive) {
            mIsActive = true;
            if (!mStopped) {
                if (mPlayer != null) {
                    try {
                        visualizer.setAudioSessionId(mPlayer.getAudioSessionId());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    mPlayer.setPlayWhenReady(true);
                    AudioUtils.muteAudio(true);
                } else {
                    initPlayer();
                }
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d("MeetDebug", "语音  onPlayerStateChanged playWhenReady:" + playWhenReady + " playbackState:" + playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("MeetDebug", "语音  onPlayerStateChanged onPlayerError:" + error.getMessage());
    }
}

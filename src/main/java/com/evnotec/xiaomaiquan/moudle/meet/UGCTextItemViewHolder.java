/*
 * Shows a text post full screen over a background image, with optional background music and a
 * waveform visualizer. getContentView builds the layered views once, and bindData fills them from
 * a UGCData. active starts the music and background, and deactive releases the player. pause and
 * play hold or resume it, and the fragment pause and resume hooks do the same unless the user has
 * tapped to stop. Taps on the background toggle the inherited mStopped flag and the play button.
 * The mIsActive flag keeps repeated active and resume calls from building a second player.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import android.Manifest;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.evnotec.xiaomaiquan.common.player.AudioPlayerManager;
import com.evnotec.xiaomaiquan.common.view.WebImageView;
import com.evnotec.xiaomaiquan.moudle.meet.view.MyVisualizerView;
import com.evnotec.xiaomaiquan.utils.AntiShakeUtils;
import com.evnotec.xiaomaiquan.utils.AudioUtils;
import com.evnotec.xiaomaiquan.utils.DensityUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.PermissionUtil;
import com.evnotec.xiaomaiquan.utils.ViewUtils;

public class UGCTextItemViewHolder extends MeetViewHolder implements Player.EventListener, View.OnClickListener {

    /**
     * Set by active and onFragmentResume and cleared by deactive and onFragmentPause, so each pair
     * acts once per transition.
     */
    private boolean mIsActive;

    protected FrameLayout mContentView;
    protected WebImageView mBackImage;
    protected View mMaskView;

    private TextView mTextView;
    /**
     * Stays null when the post has no music URL or after releasePlayer, which turns pause and play
     * into no-ops.
     */
    private SimpleExoPlayer mPlayer;
    private MyVisualizerView visualizer;

    public UGCTextItemViewHolder(@NonNull ViewGroup parent) {
        super(parent);

    }

    @Override
    public void bindData(UGCData UGCData) {
        Log.d("MeetDebug", "文字  bindData");
        super.bindData(UGCData);
        // An empty URL or empty content leaves the image or text view as it already is, rather
        // than clearing it.
        if (UGCData != null) {
            mCommonArea.bindData(UGCData);
            if (UGCData.bg_image != null && !TextUtils.isEmpty(UGCData.bg_image.url)) {
                KQLog.d("MeetDebug", "文字 背景图:" + UGCData.bg_image.url);
                mBackImage.setUrl(UGCData.bg_image.url);
            }
            if (!TextUtils.isEmpty(UGCData.content)) {
                mTextView.setText(UGCData.content);
            }
        }
    }

    @Override
    public View getContentView(Context context) {
        // Children of the FrameLayout stack in the order they are added: image, mask, text, common
        // area, then visualizer on top.
        mContentView = new FrameLayout(context);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mBackImage = new WebImageView(context);
        mBackImage.setGifEnable(true);
        mBackImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBackImage.setOnClickListener(this);
        // The image and the mask share this one full-size params instance.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView.addView(mBackImage, params);

        mMaskView = new View(context);
        // ARGB colour with alpha 0x66, so the mask is a translucent black (about 40% opaque) that
        // darkens the image behind the white text.
        mMaskView.setBackgroundColor(0x66000000);
        mContentView.addView(mMaskView, params);

        mTextView = new TextView(context);
        mTextView.setTextColor(0xffffffff);
        // The size unit defaults to sp, and the 1.5 multiplier below spaces lines at one and a
        // half times their normal height.
        mTextView.setTextSize(22f);
        mTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mTextView.setLineSpacing(0f, 1.5f);
        // The text block has a fixed 284dp width and wraps its height, placed 20dp from the left
        // and 143dp from the top.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(DensityUtils.dp2px(284), ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.TOP | Gravity.LEFT;
        params1.leftMargin = DensityUtils.dp2px(20);
        params1.topMargin = DensityUtils.dp2px(143);
        mContentView.addView(mTextView, params1);

        mCommonArea = new MeetCommonContentArea(context, 1);
        mCommonArea.setLikeAnimationListener(this);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.BOTTOM;
        params2.bottomMargin = DensityUtils.dp2px(60);
        mContentView.addView(mCommonArea, params2);

        // The visualizer is 100dp tall at the bottom, so it overlaps the common area, which sits
        // 60dp above the bottom edge.
        visualizer = new MyVisualizerView(context);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(100));
        params3.gravity = Gravity.BOTTOM;
        mContentView.addView(visualizer, params3);

        return mContentView;
    }


    @Override
    public void active() {
        KQLog.d("MeetDebug", "文字  active:" + mIsActive);
        if (!mIsActive) {
            mIsActive = true;

            // The guard prevents a second initPlayer call, which would fetch and register the
            // player again.
            initPlayer();
            mBackImage.active();
        }
    }

    @Override
    public void deactive() {
        KQLog.d("MeetDebug", "文字  deactive:" + mIsActive);
        // The player and visualizer are released whether or not the holder was active, so deactive
        // can be called repeatedly.
        super.deactive();
        if (mIsActive) {
            mIsActive = false;
        }
        releasePlayer();
        if (mBackImage != null) {
            mBackImage.deactive();
        }
    }

    @Override
    public void pause() {
        KQLog.d("MeetDebug", "文字  pause");
        // Acts in any playback state, so a pause while buffering holds.
        if (mPlayer != null) {
            visualizer.pause();
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void play() {
        Log.d("MeetDebug", "文字  play ");
        if (mPlayer != null) {
            visualizer.start();
            mPlayer.setPlayWhenReady(true);
            // AudioUtils.muteAudio(true) is called on every resume, just as in initPlayer.
            AudioUtils.muteAudio(true);
        }
    }

    @Override
    public void onFragmentPause() {
        KQLog.d("MeetDebug", "文字  onFragmentPause");
        super.onFragmentPause();
        // Clearing mIsActive here lets the next onFragmentResume pass its guard. If mStopped is
        // set, the player is already paused by the tap, so nothing more is done.
        if (mIsActive) {
            mIsActive = false;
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
        KQLog.d("MeetDebug", "文字  onFragmentResume");
        if (!mIsActive) {
            mIsActive = true;
            if (!mStopped) {
                if (mPlayer != null) {
                    // The visualizer is reattached to the player's current audio session before
                    // playback restarts.
                    visualizer.setAudioSessionId(mPlayer.getAudioSessionId());
                    mPlayer.setPlayWhenReady(true);
                    AudioUtils.muteAudio(true);
                } else {
                    // A null player here means it was released or never created, so the music and
                    // background are set up again.
                    initPlayer();
                    mBackImage.active();
                }
            }
        }
    }

    private void initPlayer() {
        KQLog.d("MeetDebug", "文字 initPlayer");
        // This needs mData to be bound, since it is dereferenced without a null check. Without a
        // music URL, no player is created.
        if (mData.bg_music != null && !TextUtils.isEmpty(mData.bg_music.url)) {
            // The player comes from AudioPlayerManager, keyed by URL. Playback is requested right
            // away, and this holder then listens for state changes.
            mPlayer = AudioPlayerManager.getInstance().getPlayer(mData.bg_music.url);
            mPlayer.setPlayWhenReady(true);
            mPlayer.addListener(this);
            KQLog.d("MeetDebug", "文字 initPlayer url:" + mData.bg_music.url + " start playing...");

            // The visualizer needs the record-audio permission to read the session output
            if (PermissionUtil.isHasPermissions(Manifest.permission.RECORD_AUDIO)) {
                // If attaching fails, the error is logged and the visualizer keeps whatever
                // visibility it had.
                try {
                    visualizer.setAudioSessionId(mPlayer.getAudioSessionId());
                    ViewUtils.showView(visualizer);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                ViewUtils.hideView(visualizer);
            }
            AudioUtils.muteAudio(true);
        }
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            mPlayer.release();
            // Nulling the player makes play and pause no-ops and lets onFragmentResume rebuild it.
            mPlayer = null;
            Log.d("MeetDebug", "文字  releasePlayer");
        }
        if (visualizer != null) {
            visualizer.release();
            ViewUtils.hideView(visualizer);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // State changes and errors are only logged and do not change the UI.
        KQLog.d("MeetDebug", "文字  onPlayerStateChanged playWhenReady:" + playWhenReady + " playbackState:" + playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        KQLog.d("MeetDebug", "文字  onPlayerStateChanged onPlayerError:" + error.getMessage());
    }

    @Override
    public void onClick(View v) {
        if (v == mBackImage) {
            // Taps rejected by AntiShakeUtils are ignored, so a fast double tap does not toggle
            // twice.
            if (AntiShakeUtils.isInvalidClick(v)) {
                return;
            }
            // When stopped, a tap removes the play button and resumes. Otherwise it adds the
            // button to mRootView and pauses, keeping mStopped in line with what is shown.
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
    }

}

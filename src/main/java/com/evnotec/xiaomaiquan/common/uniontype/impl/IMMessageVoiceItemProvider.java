/*
 * Shared binding for voice message rows, which hold an audio player view, a progress bar, a
 * duration label and an animated play flag. On bind it applies the session user's speakerphone
 * setting, attaches the player to the adapter's shared media-players manager and loads the
 * duration and audio uri. A play-state listener then drives the bar and the animation, and chains
 * auto-once playback through that manager. Subclasses add the avatar or the send-status view.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.Progress;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.AudioManagerHelper;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.IMSettings;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.utils.FormatUtil;
import com.evnotec.xiaomaiquan.widget.RealLifecycleLocalAudioPlayerView;

public abstract class IMMessageVoiceItemProvider extends IMMessageItemProvider {

    public IMMessageVoiceItemProvider(UnionTypeAdapter adapter, RecyclerView host) {
        super(adapter, host);
    }

    @Override
    protected void onBindViewHolder(final BaseViewHolder helper, UnionTypeDataObject item, final DataObject<ChatMessage> data) {
        Viewer viewer = new Viewer(helper);
        ChatMessage chatMessage = data.object;

        updateMessageTimeView(viewer.mMessageTime, helper, data);
        // Read fresh from the current session user's IM settings on every bind rather than cached
        // in the provider.
        AudioManagerHelper.setAudioSpeakerphone(IMSettings.getInstance().getCache(SessionManager.getInstance().getSessionUserId()).isAudioSpeakerphoneOn());
        viewer.mPlayer.setMediaPlayersManager(helper, adapter.mediaPlayersManager);
        viewer.mPlayer.setDuration(chatMessage.msgVoiceDuration);
        viewer.mPlayer.setAudioUri(chatMessage.getVoiceBestUri());
        // Both bars are zeroed so a recycled holder does not keep the previous message's progress
        // until the listener reports new values.
        viewer.mPlayerProgressBar.setSecondaryProgress(0);
        viewer.mPlayerProgressBar.setProgress(0);
        viewer.mPlayerTime.setText(FormatUtil.getHumanTimeDuration(chatMessage.msgVoiceDuration));
        // The holder may be bound while its player is already playing, so the animation follows
        // the player's state rather than always starting paused.
        if (viewer.mPlayer.isPlaying()) {
            viewer.mPlayerFlag.resumeAnimation();
        } else {
            viewer.mPlayerFlag.pauseAnimation();
        }

        viewer.mPlayer.setOnPlayStateChangedListener(new RealLifecycleLocalAudioPlayerView.OnPlayStateChangedListener() {

            // Starts at -1, so the first auto-once callback passes the check below unless its
            // state is also -1. A new listener is built on each bind, so this resets then.
            private int mLastPlaybackState = -1;

            @Override
            public void onPlayStateChanged(boolean playing, boolean ready, boolean autoOnce, boolean buffing, int playbackState) {
                // 这里保持使用进度条长度代表是否已经准备好获取音频时长的逻辑
                if (ready) {
                    // max
                    viewer.mPlayerProgressBar.setSecondaryProgress(100);
                    // Once this player is ready, the manager is asked to stop every other
                    // auto-once player, leaving this row's player running.
                    adapter.mediaPlayersManager.requestStopAllAutoOncePlayerExcept(viewer.mPlayer.getAudioPlayer());
                } else {
                    viewer.mPlayerProgressBar.setSecondaryProgress(0);
                    viewer.mPlayerProgressBar.setProgress(0);
                }

                if (playing) {
                    viewer.mPlayerFlag.resumeAnimation();
                } else {
                    viewer.mPlayerFlag.pauseAnimation();
                }

                if (autoOnce) {
                    // Only a change of playback state asks the manager for the next auto-once
                    // player. Repeated callbacks with the same state, such as 3 then 3, request it
                    // just once.
                    if (mLastPlaybackState != playbackState) {
                        mLastPlaybackState = playbackState;
                        adapter.mediaPlayersManager.requestPlayNextAutoOncePlayer(viewer.mPlayer.getAudioPlayer());
                    }
                }
            }

            @Override
            public void onPlayProgressChanged(long duration, long position) {
                // 这里保持使用进度条长度代表是否已经准备好获取音频时长的逻辑
                viewer.mPlayerProgressBar.setSecondaryProgress(100);
                // Progress turns position over duration into a percent. For example, 1500 of 6000
                // ms gives 25, on the same scale as the 100 used above for a full secondary bar.
                viewer.mPlayerProgressBar.setProgress(new Progress(position, duration).getPercent());
            }
        });

        ViewUtil.onClick(viewer.mPlayer, v -> viewer.mPlayer.reversePlayOrPause());
        viewer.mPlayer.setOnLongClickListener(v -> {
            // A long press is forwarded to the adapter's item-child long-click listener with the
            // whole item view and this holder's position. It returns false when no listener is
            // set, so the press is not consumed.
            if (adapter.getOnItemChildLongClickListener() != null) {
                return adapter.getOnItemChildLongClickListener().onItemChildLongClick(adapter, helper.itemView, adapter.getClickPosition(helper));
            } else {
                return false;
            }
        });
    }

    private static class Viewer {

        private TextView mMessageTime;
        private RealLifecycleLocalAudioPlayerView mPlayer;
        private ProgressBar mPlayerProgressBar;
        private TextView mPlayerTime;
        private LottieAnimationView mPlayerFlag;

        private Viewer(BaseViewHolder helper) {
            mMessageTime = helper.getView(R.id.message_time);
            mPlayer = helper.getView(R.id.player);
            mPlayerProgressBar = helper.getView(R.id.player_progress);
            mPlayerTime = helper.getView(R.id.player_time);
            mPlayerFlag = helper.getView(R.id.player_flag);
        }
    }
}

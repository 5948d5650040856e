/*
 * Binds a video preview row: it hands the player the holder and the adapter's shared media players
 * manager, the video size and best URI, and gives the cover image the whole message. A play-state
 * listener toggles the cover and the play flag, a tap on the play-or-pause control reverses the
 * player's state, and a one-shot flag stored on the data object can start playback right after
 * binding.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.widget.IMImageView;
import com.evnotec.xiaomaiquan.widget.RealLifecycleLocalVideoPlayerView;

public class IMMessagePreviewVideoItemProvider extends IMMessageItemProvider {

    public IMMessagePreviewVideoItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    //消息跟布局绑定
    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionDataObject, DataObject<ChatMessage> data) {
        Viewer viewer = new Viewer(holder);
        ChatMessage message = data.object;

        viewer.mPlayer.setMediaPlayersManager(holder, adapter.mediaPlayersManager);
        viewer.mPlayer.setVideoSize(message.msgVideoWidth, message.msgVideoHeight);
        viewer.mPlayer.setVideoUri(message.getVideoBestUri());

        viewer.mCoverImage.setChatMessage(message);

        // The flag starts hidden when the player is playing or about to play and visible
        // otherwise; the listener below then keeps it in step.
        if (viewer.mPlayer.isPlayingOrWillPlaying()) {
            ViewUtil.setVisibilityIfChanged(viewer.mPlayerFlag, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mPlayerFlag, View.VISIBLE);
        }

        viewer.mPlayer.setOnPlayStateChangedListener(new RealLifecycleLocalVideoPlayerView.OnPlayStateChangedListener() {
            @Override
            public void onPlayStateChanged(boolean isStarted, boolean isPaused, boolean isFinished, boolean isReleased, int playState) {
                // The cover shows only while playState equals 1 and is hidden for every other
                // state.
                if (playState == 1) {
                    ViewUtil.setVisibilityIfChanged(viewer.mCoverImage, View.VISIBLE);
                } else {
                    ViewUtil.setVisibilityIfChanged(viewer.mCoverImage, View.GONE);
                }

                // The flag is hidden while paused and shown in any other state.
                if (isPaused) {
                    ViewUtil.setVisibilityIfChanged(viewer.mPlayerFlag, View.GONE);
                } else {
                    ViewUtil.setVisibilityIfChanged(viewer.mPlayerFlag, View.VISIBLE);
                }
            }

            @Override
            public void onPlayProgressChanged(long currentPosition, long duration) {

            }
        });

        // Each tap flips the player between play and pause.
        final View.OnClickListener onClickListener = view -> viewer.mPlayer.reversePlayOrPause();

        ViewUtil.onClick(viewer.mActionPlayOrPause, onClickListener);

        // One-shot auto play: the flag is cleared before play() so a later rebind of the same data
        // does not start playback again; the default false means no auto play when the flag was
        // never set.
        if (data.getExtObjectBoolean1(false)) {
            data.putExtObjectBoolean1(false);
            viewer.mPlayer.play();
        }
    }

    @Override
    public int viewType() {
        return 17;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_preview_item_video;
    }

    private static class Viewer {
        private RealLifecycleLocalVideoPlayerView mPlayer;
        private IMImageView mCoverImage;
        private View mActionPlayOrPause;
        private View mPlayerFlag;

        private Viewer(BaseViewHolder holder) {
            mPlayer = holder.getView(R.id.video_player_view);
            mCoverImage = holder.getView(R.id.cover_image);
            mActionPlayOrPause = holder.getView(R.id.action_play_or_pause);
            mPlayerFlag = holder.getView(R.id.player_flag);
        }
    }
}

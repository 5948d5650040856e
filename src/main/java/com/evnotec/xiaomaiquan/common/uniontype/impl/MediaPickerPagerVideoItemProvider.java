/*
 * Binds one picked local video into a pager page. The player gets the adapter's media players
 * manager, a file URI built from the MediaInfo path, and the video size; a cover image loads from
 * the same path. A flag view is visible whenever the player is neither playing nor about to play.
 * The cover is visible only for play window index 1, and the play state listener keeps both views
 * current. A tap on the play/pause area toggles playback, and a one-shot extra flag can start
 * playback when the item is bound.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.mediapicker.MediaData;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.view.WebImageView;
import com.evnotec.xiaomaiquan.widget.RealLifecycleLocalVideoPlayerView;

import java.io.File;

public class MediaPickerPagerVideoItemProvider extends BaseUnionTypeItemProvider<MediaData.MediaInfo> {
    private static class Viewer {
        private RealLifecycleLocalVideoPlayerView mPlayer;
        private WebImageView mCoverImage;
        private View mActionPlayOrPause;
        private View mPlayerFlag;

        private Viewer(BaseViewHolder holder) {
            mPlayer = (RealLifecycleLocalVideoPlayerView) holder.getView(R.id.video_player_view);
            mCoverImage = (WebImageView) holder.getView(R.id.cover_image);
            mActionPlayOrPause = holder.getView(R.id.action_play_or_pause);
            mPlayerFlag = holder.getView(R.id.player_flag);
        }
    }

    public MediaPickerPagerVideoItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        // View type 44, the video counterpart of the pager image type 43.
        return 44;
    }

    @Override
    public int layout() {
        return R.layout.union_type_media_picker_pager_item_video;
    }

    @Override
    protected void onBindViewHolder(final BaseViewHolder holder, final UnionTypeDataObject unionDataObject, DataObject<MediaData.MediaInfo> dataObject) {
        final Viewer viewer = new Viewer(holder);
        final MediaData.MediaInfo mediaInfo = dataObject.object;
        MediaData mediaData = dataObject.getExtObjectObject1(null);

        viewer.mPlayer.setMediaPlayersManager(holder, adapter.mediaPlayersManager);
        // A null path gives a null URI rather than a File built from null, since new File(null)
        // would throw a NullPointerException.
        viewer.mPlayer.setVideoUri(mediaInfo.path == null ? null : Uri.fromFile(new File(mediaInfo.path)));
        viewer.mPlayer.setVideoSize(mediaInfo.width, mediaInfo.height);

        viewer.mCoverImage.setUrl(mediaInfo.path);

        // The flag is set from the player's current state right away, instead of waiting for a
        // state callback.
        if (viewer.mPlayer.isPlayingOrWillPlaying()) {
            ViewUtil.setVisibilityIfChanged(viewer.mPlayerFlag, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mPlayerFlag, View.VISIBLE);
        }

        viewer.mPlayer.setOnPlayStateChangedListener(new RealLifecycleLocalVideoPlayerView.OnPlayStateChangedListener() {
            @Override
            public void onPlayStateChanged(boolean isPreparing, boolean isPlayingOrWillPlay, boolean isError, boolean isCompleted, int currentPlayWindowIndex) {
                // Cover visibility depends only on the window index: index 1 shows the cover and
                // any other index hides it, whatever the other state flags are.
                if (currentPlayWindowIndex == 1) {
                    ViewUtil.setVisibilityIfChanged(viewer.mCoverImage, View.VISIBLE);
                } else {
                    ViewUtil.setVisibilityIfChanged(viewer.mCoverImage, View.GONE);
                }

                // This uses the same rule as at bind time: the flag is hidden while playing or
                // about to play, and shown otherwise, including on error or completion.
                if (isPlayingOrWillPlay) {
                    ViewUtil.setVisibilityIfChanged(viewer.mPlayerFlag, View.GONE);
                } else {
                    ViewUtil.setVisibilityIfChanged(viewer.mPlayerFlag, View.VISIBLE);
                }
            }

            @Override
            public void onPlayProgressChanged(long position, long duration) {

            }
        });
        // Each tap flips between play and pause through the player's own toggle, so this code
        // keeps no play state of its own.
        ViewUtil.onClick(viewer.mActionPlayOrPause, v -> {
            viewer.mPlayer.reversePlayOrPause();
        });

        // Extra boolean 1 is a one-shot autoplay request. It is reset to false before play(), so a
        // later rebind of the same item does not start playback again.
        if (dataObject.getExtObjectBoolean1(false)) {
            dataObject.putExtObjectBoolean1(false);
            viewer.mPlayer.play();
        }
    }
}

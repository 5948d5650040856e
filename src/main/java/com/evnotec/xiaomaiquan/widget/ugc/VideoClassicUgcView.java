/*
 * Shows a video post with its caption, driving a video player into the bound cloud video view and
 * toggling a small loading indicator from the player's callbacks. onUgcInfoUpdate sets the trimmed
 * caption and passes the video view and trimmed URL to the player; onResume passes them again,
 * onPause pauses and onDestroy releases. The player is created once in the constructor and shared
 * by all these methods.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.idonans.lang.util.ViewUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.player.MediaPlayerClient;
import com.evnotec.xiaomaiquan.common.player.VideoPlayerProxy;

public class VideoClassicUgcView extends SimpleUgcView {

    @Nullable
    @BindView(R.id.video_view)
    TXCloudVideoView mVideoView;
    @Nullable
    @BindView(R.id.ugc_content_text)
    TextView mUgcContentText;

    @Nullable
    private VideoPlayerProxy mVideoPlayer;

    public VideoClassicUgcView(@NonNull Context context) {
        this(context, null);
    }

    public VideoClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VideoClassicUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setContentView(R.layout.widget_ugc_video_classic_ugc_view);
        // The listener hides mTinyLoadingView when prepared and when loading ends and shows it
        // while loading; each callback checks it for null first.
        mVideoPlayer = new VideoPlayerProxy(new MediaPlayerClient.IKQPlayerListener() {
            @Override
            public void onPrepared() {
                if (mTinyLoadingView != null) {
                    mTinyLoadingView.hide();
                }
            }

            @Override
            public void onLoading() {
                if (mTinyLoadingView != null) {
                    mTinyLoadingView.show();
                }
            }

            @Override
            public void onLoadingEnd() {
                if (mTinyLoadingView != null) {
                    mTinyLoadingView.hide();
                }
            }
        });
    }

    @Override
    protected void onUgcInfoUpdate(@Nullable UgcInfo ugcInfo) {
        super.onUgcInfoUpdate(ugcInfo);

        // Content is trimmed before the emptiness check: "  " becomes "" and hides the caption
        // with GONE, as do null content and missing UgcInfo.
        String content = null;
        if (ugcInfo != null) {
            content = ugcInfo.content;
            if (content != null) {
                content = content.trim();
            }
        }

        if (mUgcContentText != null) {
            mUgcContentText.setText(content);
            if (TextUtils.isEmpty(content)) {
                ViewUtil.setVisibilityIfChanged(mUgcContentText, View.GONE);
            } else {
                ViewUtil.setVisibilityIfChanged(mUgcContentText, View.VISIBLE);
            }
        }

        if (mVideoPlayer != null) {
            // mVideoView is null when the layout lacks the id and is passed through as is; the
            // third argument is true here and false from onResume.
            mVideoPlayer.initVideoPlayerIfNeed(mVideoView, getVideoUrl(), true, isResumed());
        }
    }

    /**
     * Returns the video URL trimmed, or null when UgcInfo, video or url is missing; reading
     * getUgcInfo() lets onResume call it without an argument.
     */
    private String getVideoUrl() {
        String videoUrl = null;
        UgcInfo ugcInfo = getUgcInfo();
        if (ugcInfo != null && ugcInfo.video != null) {
            videoUrl = ugcInfo.video.url;
        }
        if (videoUrl != null) {
            videoUrl = videoUrl.trim();
        }
        return videoUrl;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoPlayer != null) {
            mVideoPlayer.initVideoPlayerIfNeed(mVideoView, getVideoUrl(), false, isResumed());
        }
    }

    @Override
    protected void onPause() {
        // Pausing keeps the player; only onDestroy releases it.
        super.onPause();
        if (mVideoPlayer != null) {
            mVideoPlayer.pauseVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoPlayer != null) {
            mVideoPlayer.releaseVideoPlayer();
        }
    }

}

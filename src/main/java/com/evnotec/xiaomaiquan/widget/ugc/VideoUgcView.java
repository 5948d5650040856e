/*
 * Plays a video post into a cloud video view with an optional caption, showing a small loading
 * indicator while the player buffers. onUgcInfoUpdate trims and shows the caption, then hands the
 * video view and trimmed URL to the player; onResume hands them over again, onPause pauses and
 * onDestroy releases. The single player is built in the constructor together with the listener
 * that drives the indicator.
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

public class VideoUgcView extends SimpleUgcView {

    @Nullable
    @BindView(R.id.video_view)
    TXCloudVideoView mVideoView;
    @Nullable
    @BindView(R.id.ugc_content_text)
    TextView mUgcContentText;

    @Nullable
    private VideoPlayerProxy mVideoPlayer;

    public VideoUgcView(@NonNull Context context) {
        this(context, null);
    }

    public VideoUgcView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VideoUgcView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setContentView(R.layout.widget_ugc_video_ugc_view);
        // onPrepared and onLoadingEnd hide mTinyLoadingView and onLoading shows it; each checks
        // the indicator for null first.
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

        // The caption is trimmed first, so content of "  " becomes "" and is hidden with GONE,
        // like null content or a missing UgcInfo; "hi " is shown as "hi".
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
            // The third argument is true on a content update and false from onResume; the URL is
            // read again through getVideoUrl.
            mVideoPlayer.initVideoPlayerIfNeed(mVideoView, getVideoUrl(), true, isResumed());
        }
    }

    /**
     * Yields the trimmed video URL, or null when UgcInfo, its video or the url is missing; it
     * reads getUgcInfo() so it works the same from onResume.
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
        // The view and URL are passed again on every resume; mVideoView is null if the layout has
        // no video_view.
        if (mVideoPlayer != null) {
            mVideoPlayer.initVideoPlayerIfNeed(mVideoView, getVideoUrl(), false, isResumed());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoPlayer != null) {
            mVideoPlayer.pauseVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release happens only here; onPause only pauses the same player.
        if (mVideoPlayer != null) {
            mVideoPlayer.releaseVideoPlayer();
        }
    }

}

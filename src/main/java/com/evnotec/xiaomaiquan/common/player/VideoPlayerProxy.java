/*
 * Owns at most one MediaPlayerClient for a TXCloudVideoView, taking it from VideoPlayerManager so
 * that a client preloaded for the same URL is reused. Initialization configures the client once
 * and afterwards only switches between muted playback and pause. Release unhooks and destroys the
 * client so the next initialization fetches a fresh one. Every player call is wrapped so that a
 * failure is logged instead of thrown.
 */
package com.evnotec.xiaomaiquan.common.player;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evnotec.xiaomaiquan.utils.AudioUtils;

import timber.log.Timber;

public class VideoPlayerProxy {
    private MediaPlayerClient mPlayerClient;
    @Nullable
    private MediaPlayerClient.IKQPlayerListener mPlayerListener;

    public VideoPlayerProxy(@Nullable MediaPlayerClient.IKQPlayerListener mPlayerListener) {
        this.mPlayerListener = mPlayerListener;
    }

    /**
     * 按需初始化视频播放器
     *
     * @param cloudVideoView  播放器绑定的视图
     * @param videoPath       视频地址，为空时释放播放器
     * @param release         为true时先释放当前播放器
     * @param autoPlay        为true时静音播放，否则暂停
     */
    public void initVideoPlayerIfNeed(TXCloudVideoView cloudVideoView,
                                      String videoPath, boolean release, boolean autoPlay) {
        if (release) {
            releaseVideoPlayer();
        }
        if (TextUtils.isEmpty(videoPath)) {
            releaseVideoPlayer();
            return;
        }

        try {
            // Configuration happens only while no client is held; with a client already present, a
            // different videoPath is ignored unless release was true.
            if (mPlayerClient == null) {
                mPlayerClient = VideoPlayerManager.getInstance().getPlayer(videoPath);
                //setPlayerListener
                mPlayerClient.setPlayerListener(new MediaPlayerClient.IKQPlayerListener() {
                    @Override
                    public void onPrepared() {
                        if (mPlayerListener != null) {
                            mPlayerListener.onPrepared();
                        }
                    }

                    @Override
                    public void onLoading() {
                        if (mPlayerListener != null) {
                            mPlayerListener.onLoading();
                        }
                    }

                    @Override
                    public void onLoadingEnd() {
                        if (mPlayerListener != null) {
                            mPlayerListener.onLoadingEnd();
                        }
                    }
                });
                //setRenderMode
                mPlayerClient.setRenderMode(1);
                //setLoop
                mPlayerClient.setLoop(true);
                //bindVideoView
                mPlayerClient.bindVideoView(cloudVideoView);
            }

            // Both branches set the client's auto-play flag to match before resuming or pausing.
            if (autoPlay) {
                mPlayerClient.setAutoPlay(true);
                mPlayerClient.resume();
                AudioUtils.muteAudio(true);//静音
            } else {
                mPlayerClient.setAutoPlay(false);
                mPlayerClient.pause();
            }

        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    public void releaseVideoPlayer() {
        try {
            if (mPlayerClient != null) {
                // Listener and view are unbound before destroying, and the field is cleared so a
                // second release does nothing.
                mPlayerClient.setPlayerListener(null);
                mPlayerClient.bindVideoView(null);
                mPlayerClient.onDestory();
                mPlayerClient = null;
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    public void pauseVideo() {
        try {
            if (mPlayerClient != null) {
                mPlayerClient.setAutoPlay(false);
                mPlayerClient.pause();
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }
}

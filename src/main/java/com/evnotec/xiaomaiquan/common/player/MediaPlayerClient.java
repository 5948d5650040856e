/*
 * Wraps a single TXVodPlayer for on-demand video. The constructor sets portrait rendering, a disk
 * cache in the app's video cache directory, and registers this object as the player's event
 * listener. startPlay and startPreload both load a source and differ only in auto-play. Each
 * resets the prepared flag, which returns to true when the player reports play begin or prepared.
 * Loading and prepared events go to an optional IKQPlayerListener. bindVideoView attaches the
 * rendering view, and onDestory stops playback and destroys that view.
 */
package com.evnotec.xiaomaiquan.common.player;

import android.os.Bundle;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.common.FileDirManager;
import com.evnotec.xiaomaiquan.utils.KQLog;

public class MediaPlayerClient implements ITXVodPlayListener {

    private static final String TAG = "MediaPlayerClient";
    /**
     * Cleared after the first network status callback, so only one status line is logged per
     * instance.
     */
    boolean firstNetStatusLog = true;
    private TXVodPlayer mPlayer;
    private TXCloudVideoView mVideoView;
    /**
     * False from each start call until PLAY_EVT_PLAY_BEGIN or PLAY_EVT_VOD_PLAY_PREPARED arrives;
     * it is not reset by pause or onDestory.
     */
    private boolean mIsPrepared;

    private IKQPlayerListener mPlayerListener;

    public MediaPlayerClient() {
        mPlayer = new TXVodPlayer(KQApplication.getApp());
        mPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        // Registered before any source is started, so every event of this player reaches
        // onPlayEvent and onNetStatus.
        mPlayer.setVodListener(this);

        String videoCachePath = FileDirManager.getInstance().getVideoCacheDir();
        TXVodPlayConfig config = new TXVodPlayConfig();
        config.setCacheFolderPath(videoCachePath);
        config.setAutoRotate(false);
        config.setConnectRetryCount(2);
        config.setMaxCacheItems(10);
        mPlayer.setConfig(config);
    }

    public void setPlayerListener(IKQPlayerListener playerListener) {
        mPlayerListener = playerListener;
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    /**
     * The view is kept so that onDestory can destroy it along with the player.
     */
    public void bindVideoView(TXCloudVideoView videoView) {
        mVideoView = videoView;
        mPlayer.setPlayerView(mVideoView);
    }

    public void startPlay(String source) {
        mIsPrepared = false;
        mPlayer.setAutoPlay(true);
        mPlayer.startPlay(source);
    }

    /**
     * Auto-play is off, so the source loads without starting playback.
     */
    public void startPreload(String source) {
        mIsPrepared = false;
        mPlayer.setAutoPlay(false);
        mPlayer.startPlay(source);
    }

    public void setAutoPlay(boolean autoPlay) {
        mPlayer.setAutoPlay(autoPlay);
    }

    public void pause() {
        mPlayer.pause();
    }

    public void resume() {
        mPlayer.resume();
    }

    public void setLoop(boolean loop) {
        mPlayer.setLoop(loop);
    }

    public void onDestory() {
        // The true argument clears the last rendered frame; the view is destroyed only if one was
        // bound.
        mPlayer.stopPlay(true);
        if (mVideoView != null) {
            mVideoView.onDestroy();
        }
    }


    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // Both this event and PLAY_EVT_VOD_PLAY_PREPARED set the flag and call onPrepared, so a
        // listener can get onPrepared more than once for one source.
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            KQLog.d(TAG, "视频播放开始，如果有转菊花什么的这个时候该停了");
            mIsPrepared = true;
            if (mPlayerListener != null) {
                mPlayerListener.onPrepared();
            }
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            param.getInt(TXLiveConstants.EVT_PLAY_DURATION);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
            // onLoading and onLoadingEnd bracket each buffering pause, letting the listener show
            // and hide a progress indicator.
            KQLog.d(TAG, "视频播放 loading");
            if (mPlayerListener != null) {
                mPlayerListener.onLoading();
            }
        } else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
            KQLog.d(TAG, "视频播放 loading 结束，视频继续播放");
            if (mPlayerListener != null) {
                mPlayerListener.onLoadingEnd();
            }
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            // Play end, network loss, hardware decode failure and the first frame are only logged;
            // the listener is not told about them.
            KQLog.d(TAG, "视频播放结束");
        } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
            KQLog.d(TAG, "网络断连,且经多次重连亦不能恢复,更多重试请自行重启播放");
        } else if (event == TXLiveConstants.PLAY_WARNING_HW_ACCELERATION_FAIL) {
            KQLog.d(TAG, "硬解启动失败，采用软解");
        } else if (event == TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED) {
            KQLog.d(TAG, "播放器已准备完成，可以播放");
            mIsPrepared = true;
            if (mPlayerListener != null) {
                mPlayerListener.onPrepared();
            }
        } else if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
            KQLog.d(TAG, "网络接收到首个可渲染的视频数据包(IDR)");
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {
        // A null bundle is ignored before any value is read.
        if (status == null) {
            return;
        }
        String cpu_usage = status.getString(TXLiveConstants.NET_STATUS_CPU_USAGE);
        int width = status.getInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH);
        int height = status.getInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT);
        int net_speed = status.getInt(TXLiveConstants.NET_STATUS_NET_SPEED);
        int vfps = status.getInt(TXLiveConstants.NET_STATUS_VIDEO_FPS);
        int vbitrate = status.getInt(TXLiveConstants.NET_STATUS_VIDEO_BITRATE);
        int abitrate = status.getInt(TXLiveConstants.NET_STATUS_AUDIO_BITRATE);
        int cache_size = status.getInt(TXLiveConstants.NET_STATUS_CACHE_SIZE);
        String server_ip = status.getString(TXLiveConstants.NET_STATUS_SERVER_IP);

        // Only the first callback logs; later callbacks read the values and discard them.
        if (firstNetStatusLog) {
            firstNetStatusLog = false;
            KQLog.d(TAG, "onNetStatus cpuUsage:" + cpu_usage +
                    " width:" + width +
                    " height:" + height +
                    " speed:" + net_speed +
                    " videoFps:" + vfps +
                    " videoBitrate:" + vbitrate +
                    " audioBitrate:" + abitrate +
                    " netCacheSize:" + cache_size +
                    " serverIp:" + server_ip);
        }
    }

    public void setRenderMode(int mode) {
        mPlayer.setRenderMode(mode);
    }

    /**
     * Every callback here is optional: each call site checks that a listener is set, and a
     * listener set after an event has fired does not receive that event.
     */
    public interface IKQPlayerListener{
        void onLoading();
        void onLoadingEnd();
        void onPrepared();
    }
}

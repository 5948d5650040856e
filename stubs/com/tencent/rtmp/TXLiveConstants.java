// Plain stand-in for the Tencent LiteAV VOD player (a player that can't be had here): plays nothing and draws nothing.
package com.tencent.rtmp;

public class TXLiveConstants {

    public static final int RENDER_ROTATION_PORTRAIT = 0;

    public static final int PLAY_EVT_RCV_FIRST_I_FRAME = 2003;
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_PROGRESS = 2005;
    public static final int PLAY_EVT_PLAY_END = 2006;
    public static final int PLAY_EVT_PLAY_LOADING = 2007;
    public static final int PLAY_EVT_VOD_PLAY_PREPARED = 2013;
    public static final int PLAY_EVT_VOD_LOADING_END = 2014;
    public static final int PLAY_WARNING_HW_ACCELERATION_FAIL = 2106;
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;

    public static final String EVT_PLAY_DURATION = "EVT_PLAY_DURATION";

    public static final String NET_STATUS_CPU_USAGE = "CPU_USAGE";
    public static final String NET_STATUS_VIDEO_WIDTH = "VIDEO_WIDTH";
    public static final String NET_STATUS_VIDEO_HEIGHT = "VIDEO_HEIGHT";
    public static final String NET_STATUS_NET_SPEED = "NET_SPEED";
    public static final String NET_STATUS_VIDEO_FPS = "VIDEO_FPS";
    public static final String NET_STATUS_VIDEO_BITRATE = "VIDEO_BITRATE";
    public static final String NET_STATUS_AUDIO_BITRATE = "AUDIO_BITRATE";
    public static final String NET_STATUS_CACHE_SIZE = "CACHE_SIZE";
    public static final String NET_STATUS_SERVER_IP = "SERVER_IP";
}

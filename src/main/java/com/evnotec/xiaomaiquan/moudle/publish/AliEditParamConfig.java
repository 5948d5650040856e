/*
 * Static defaults for the Aliyun short-video recorder and editor. They set the front camera, flash
 * on, HD quality, hardware H.264 encoding and the beauty filter enabled at level 50, plus plain
 * integer codes for resolution, aspect ratio, record mode, bitrate and keyframe interval.
 */
package com.evnotec.xiaomaiquan.moudle.publish;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;

public class AliEditParamConfig {


    public static final CameraType mCameraType = CameraType.FRONT;
    public static final FlashType mFlashType = FlashType.ON;
    public static final VideoQuality mVideoQuality = VideoQuality.HD;
    public static final VideoCodecs mVideoCodec = VideoCodecs.H264_HARDWARE;
    public static final boolean mBeautyStatus = true; // 美颜开启状态
    public static final int mBeautyLevel = 50; // 默认美颜级别
    public static final int mResolutionMode = 3; // 分辨率
    public static final int mRatioMode = 2; // 画面比例
    public static final int mRecordMode = 2;// 录制模式
    /**
     * Zero is handed over as is, and how a bitrate of 0 is treated is decided by the SDK that
     * reads it.
     */
    public static final int mVideoBitrate = 0; // 码率
    public static final int mGop = 250;//关键帧间隔
    int bitrate = 0;

}

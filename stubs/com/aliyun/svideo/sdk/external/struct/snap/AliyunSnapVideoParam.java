// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.snap;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;

public class AliyunSnapVideoParam {

    private int mResolutionMode;
    private int mRatioMode;
    private int mRecordMode;
    /**
     * The Builder has no setter for the filter list, so getFilterList always gives null in this
     * stub, unlike the SDK, whose Builder takes the list through setFilterList.
     */
    private String[] mFilterList;
    private int mBeautyLevel;
    private boolean mBeautyStatus;
    private CameraType mCameraType = CameraType.FRONT;
    private FlashType mFlashType = FlashType.OFF;
    private boolean mNeedClip = true;
    private int mMaxDuration;
    private int mMinDuration;
    private VideoQuality mVideoQuality = VideoQuality.HD;
    private int mGop;
    private int mVideoBitrate;
    /**
     * The Builder has no setter for the sort mode either, so getSortMode always gives 0 in this
     * stub, unlike the SDK, whose Builder has setSortMode.
     */
    private int mSortMode;
    private VideoCodecs mVideoCodec = VideoCodecs.H264_HARDWARE;
    private int mFrameRate;
    private VideoDisplayMode mCropMode = VideoDisplayMode.SCALE;
    private int mMinCropDuration;
    private int mMinVideoDuration;
    private int mMaxVideoDuration;

    public int getResolutionMode() {
        return mResolutionMode;
    }

    public int getRatioMode() {
        return mRatioMode;
    }

    public int getRecordMode() {
        return mRecordMode;
    }

    public String[] getFilterList() {
        return mFilterList;
    }

    public int getBeautyLevel() {
        return mBeautyLevel;
    }

    public boolean getBeautyStatus() {
        return mBeautyStatus;
    }

    public CameraType getCameraType() {
        return mCameraType;
    }

    public FlashType getFlashType() {
        return mFlashType;
    }

    public boolean isNeedClip() {
        return mNeedClip;
    }

    public int getMaxDuration() {
        return mMaxDuration;
    }

    public int getMinDuration() {
        return mMinDuration;
    }

    public VideoQuality getVideoQuality() {
        return mVideoQuality;
    }

    public int getGop() {
        return mGop;
    }

    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    public int getSortMode() {
        return mSortMode;
    }

    public VideoCodecs getVideoCodec() {
        return mVideoCodec;
    }

    public int getFrameRate() {
        return mFrameRate;
    }

    public VideoDisplayMode getScaleMode() {
        return mCropMode;
    }

    public int getMinCropDuration() {
        return mMinCropDuration;
    }

    public int getMinVideoDuration() {
        return mMinVideoDuration;
    }

    public int getMaxVideoDuration() {
        return mMaxVideoDuration;
    }

    public static class Builder {

        private final AliyunSnapVideoParam mParam = new AliyunSnapVideoParam();

        public Builder setResolutionMode(int mode) {
            mParam.mResolutionMode = mode;
            return this;
        }

        public Builder setRatioMode(int mode) {
            mParam.mRatioMode = mode;
            return this;
        }

        public Builder setRecordMode(int mode) {
            mParam.mRecordMode = mode;
            return this;
        }

        public Builder setBeautyLevel(int level) {
            mParam.mBeautyLevel = level;
            return this;
        }

        public Builder setBeautyStatus(boolean status) {
            mParam.mBeautyStatus = status;
            return this;
        }

        public Builder setCameraType(CameraType type) {
            mParam.mCameraType = type;
            return this;
        }

        public Builder setFlashType(FlashType type) {
            mParam.mFlashType = type;
            return this;
        }

        public Builder setVideoQuality(VideoQuality quality) {
            mParam.mVideoQuality = quality;
            return this;
        }

        public Builder setGop(int gop) {
            mParam.mGop = gop;
            return this;
        }

        public Builder setVideoBitrate(int bitrate) {
            mParam.mVideoBitrate = bitrate;
            return this;
        }

        public Builder setVideoCodec(VideoCodecs codec) {
            mParam.mVideoCodec = codec;
            return this;
        }

        public Builder setMinVideoDuration(int duration) {
            mParam.mMinVideoDuration = duration;
            return this;
        }

        public Builder setMaxVideoDuration(int duration) {
            mParam.mMaxVideoDuration = duration;
            return this;
        }

        public Builder setMinCropDuration(int duration) {
            mParam.mMinCropDuration = duration;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            mParam.mFrameRate = frameRate;
            return this;
        }

        public Builder setCropMode(VideoDisplayMode mode) {
            mParam.mCropMode = mode;
            return this;
        }

        public Builder setNeedClip(boolean needClip) {
            mParam.mNeedClip = needClip;
            return this;
        }

        public Builder setMinDuration(int duration) {
            mParam.mMinDuration = duration;
            return this;
        }

        public Builder setMaxDuration(int duration) {
            mParam.mMaxDuration = duration;
            return this;
        }

        public AliyunSnapVideoParam build() {
            return mParam;
        }
    }
}

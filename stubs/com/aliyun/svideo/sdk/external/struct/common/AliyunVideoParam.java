// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.common;

import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

import java.io.Serializable;

public class AliyunVideoParam implements Serializable {

    private int mFrameRate;
    private int mGop;
    private int mCrf;
    private int mBitrate;
    private VideoQuality mVideoQuality;
    private VideoDisplayMode mScaleMode = VideoDisplayMode.FILL;
    private int mOutputWidth;
    private int mOutputHeight;
    private VideoCodecs mVideoCodec;

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    public VideoDisplayMode getScaleMode() {
        return mScaleMode;
    }

    public static class Builder {

        private final AliyunVideoParam mParam = new AliyunVideoParam();

        public Builder frameRate(int frameRate) {
            mParam.mFrameRate = frameRate;
            return this;
        }

        public Builder gop(int gop) {
            mParam.mGop = gop;
            return this;
        }

        public Builder crf(int crf) {
            mParam.mCrf = crf;
            return this;
        }

        public Builder bitrate(int bitrate) {
            mParam.mBitrate = bitrate;
            return this;
        }

        public Builder videoQuality(VideoQuality videoQuality) {
            mParam.mVideoQuality = videoQuality;
            return this;
        }

        public Builder scaleMode(VideoDisplayMode scaleMode) {
            mParam.mScaleMode = scaleMode;
            return this;
        }

        public Builder outputWidth(int outputWidth) {
            mParam.mOutputWidth = outputWidth;
            return this;
        }

        public Builder outputHeight(int outputHeight) {
            mParam.mOutputHeight = outputHeight;
            return this;
        }

        public Builder videoCodec(VideoCodecs videoCodec) {
            mParam.mVideoCodec = videoCodec;
            return this;
        }

        public AliyunVideoParam build() {
            return mParam;
        }
    }
}

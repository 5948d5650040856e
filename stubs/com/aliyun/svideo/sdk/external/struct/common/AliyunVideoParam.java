// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.common;

import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

import java.io.Serializable;

public class AliyunVideoParam implements Serializable {

    private VideoDisplayMode mScaleMode = VideoDisplayMode.FILL;
    private int mOutputWidth;
    private int mOutputHeight;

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

        /** No frames are encoded here, so the encoder settings are taken and not used. */
        public Builder frameRate(int frameRate) {
            return this;
        }

        public Builder gop(int gop) {
            return this;
        }

        public Builder crf(int crf) {
            return this;
        }

        public Builder bitrate(int bitrate) {
            return this;
        }

        public Builder videoQuality(VideoQuality videoQuality) {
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
            return this;
        }

        public AliyunVideoParam build() {
            return mParam;
        }
    }
}

// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.common;

public class AliyunVideoClip extends AliyunClip {

    final long mStartTime;
    final long mEndTime;
    final AliyunDisplayMode mDisplayMode;

    AliyunVideoClip(String source, long startTime, long endTime, AliyunDisplayMode displayMode) {
        super(source);
        mStartTime = startTime;
        mEndTime = endTime;
        mDisplayMode = displayMode;
    }

    @Override
    long durationMs() {
        return Math.max(0, mEndTime - mStartTime);
    }

    public static class Builder {

        private String mSource;
        private long mStartTime;
        private long mEndTime;
        private AliyunDisplayMode mDisplayMode = AliyunDisplayMode.DEFAULT;

        public Builder source(String source) {
            mSource = source;
            return this;
        }

        /** In ms. */
        public Builder startTime(long startTime) {
            mStartTime = startTime;
            return this;
        }

        /** In ms. */
        public Builder endTime(long endTime) {
            mEndTime = endTime;
            return this;
        }

        public Builder displayMode(AliyunDisplayMode displayMode) {
            mDisplayMode = displayMode;
            return this;
        }

        public AliyunVideoClip build() {
            return new AliyunVideoClip(mSource, mStartTime, mEndTime, mDisplayMode);
        }
    }
}

// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.common;

public class AliyunVideoClip extends AliyunClip {

    final long mStartTime;
    final long mEndTime;

    AliyunVideoClip(String source, long startTime, long endTime) {
        super(source);
        mStartTime = startTime;
        mEndTime = endTime;
    }

    @Override
    long durationMs() {
        return Math.max(0, mEndTime - mStartTime);
    }

    public static class Builder {

        private String mSource;
        private long mStartTime;
        private long mEndTime;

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

        /**
         * The display mode is taken and dropped, so clips built here carry none and it never
         * reaches the project file; the SDK's builder keeps it on the clip.
         */
        public Builder displayMode(AliyunDisplayMode displayMode) {
            return this;
        }

        public AliyunVideoClip build() {
            return new AliyunVideoClip(mSource, mStartTime, mEndTime);
        }
    }
}

// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.common;

public class AliyunImageClip extends AliyunClip {

    final long mDuration;

    AliyunImageClip(String source, long duration) {
        super(source);
        mDuration = duration;
    }

    @Override
    long durationMs() {
        return mDuration;
    }

    public static class Builder {

        private String mSource;
        private long mDuration;

        public Builder source(String source) {
            mSource = source;
            return this;
        }

        /** In ms. */
        public Builder duration(long duration) {
            mDuration = duration;
            return this;
        }

        public AliyunImageClip build() {
            return new AliyunImageClip(mSource, mDuration);
        }
    }
}

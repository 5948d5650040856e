// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.common;

public abstract class AliyunClip {

    final String mSource;

    AliyunClip(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    abstract long durationMs();
}

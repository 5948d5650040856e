// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.effect;

public class EffectBean {

    private int mId;
    private String mPath;
    private long mStartTime;
    private long mDuration;
    private long mStreamStartTime;
    private long mStreamDuration;
    private int mWeight;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setStreamStartTime(long streamStartTime) {
        mStreamStartTime = streamStartTime;
    }

    public void setStreamDuration(long streamDuration) {
        mStreamDuration = streamDuration;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }
}

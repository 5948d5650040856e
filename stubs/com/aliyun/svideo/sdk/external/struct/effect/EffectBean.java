// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.effect;

/** Only the id and path are kept; effects are not rendered here, so their timing is not used. */
public class EffectBean {

    private int mId;
    private String mPath;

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
    }

    public void setDuration(long duration) {
    }

    public void setStreamStartTime(long streamStartTime) {
    }

    public void setStreamDuration(long streamDuration) {
    }

    public void setWeight(int weight) {
    }
}

// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.effect;

public abstract class TransitionBase {

    private long mOverlapDuration;

    /** In microseconds. */
    public void setOverlapDuration(long overlapDuration) {
        mOverlapDuration = overlapDuration;
    }
}

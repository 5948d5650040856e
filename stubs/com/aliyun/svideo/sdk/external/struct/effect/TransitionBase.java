// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.effect;

/** Transitions are not rendered here, so their settings are taken and not used. */
public abstract class TransitionBase {

    /** In microseconds. */
    public void setOverlapDuration(long overlapDuration) {
    }
}

// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.effect;

public class TransitionShutter extends TransitionBase {

    public void setLineWidth(float lineWidth) {
    }

    public void setOrientation(int orientation) {
    }
}

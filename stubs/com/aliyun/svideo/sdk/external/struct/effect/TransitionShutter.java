// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.svideo.sdk.external.struct.effect;

public class TransitionShutter extends TransitionBase {

    private float mLineWidth;
    private int mOrientation;

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}

// Plain stand-in for SVGAPlayer (an animation renderer that can't be had here): times the animation, draws nothing.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    final int mFps;
    final int mFrames;

    SVGAVideoEntity(int fps, int frames) {
        mFps = fps;
        mFrames = frames;
    }
}

// Plain stand-in for SVGAPlayer (an animation renderer that can't be had here): times the animation, draws nothing.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}

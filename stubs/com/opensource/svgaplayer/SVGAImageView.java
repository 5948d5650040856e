// Plain stand-in for SVGAPlayer (an animation renderer that can't be had here): times the animation, draws nothing.
// startAnimation plays the set SVGADrawable for its frames/fps, `loops` times (0 = without end),
// calling onRepeat between loops and onFinished at the end, on the main looper.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SVGACallback mCallback;
    private int mLoops;
    private int mLoopsDone;

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(SVGACallback callback) {
        mCallback = callback;
    }

    public void setLoops(int loops) {
        mLoops = loops;
    }

    public void startAnimation() {
        mHandler.removeCallbacksAndMessages(null);
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        SVGAVideoEntity entity = ((SVGADrawable) drawable).mVideoItem;
        long loopMs = entity.mFps > 0 ? entity.mFrames * 1000L / entity.mFps : 0;
        mLoopsDone = 0;
        if (mLoops > 0) {
            mHandler.postDelayed(() -> onLoopEnd(loopMs), loopMs);
        }
    }

    private void onLoopEnd(long loopMs) {
        mLoopsDone++;
        if (mLoopsDone < mLoops) {
            if (mCallback != null) {
                mCallback.onRepeat();
            }
            mHandler.postDelayed(() -> onLoopEnd(loopMs), loopMs);
        } else if (mCallback != null) {
            mCallback.onFinished();
        }
    }
}

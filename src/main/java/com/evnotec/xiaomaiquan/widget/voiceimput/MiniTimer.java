/*
 * Repeating UI-thread tick that reports the wall-clock time elapsed since construction, every
 * delay milliseconds, until it is aborted; scheduling starts in the constructor.
 */
package com.evnotec.xiaomaiquan.widget.voiceimput;

import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.thread.Threads;

/**
 * 方便做定时器，可以避免内存泄露
 */
public class MiniTimer extends WeakAbortSignal implements Runnable {

    private final long mTimeStart;
    private long DELAY = 1000;
    private OnMiniTimerListener onMiniTimerListener;

    public MiniTimer(Object host, long delay) {
        super(host);
        mTimeStart = System.currentTimeMillis();
        DELAY = delay;
        Threads.postUi(this, DELAY);
    }

    /**
     * Measured from construction, so with a delay of 100 the ticks report about 100, 200 and 300
     * ms, plus any posting lag.
     */
    public long getDuration() {
        return System.currentTimeMillis() - mTimeStart;
    }

    @Override
    public void run() {
        if (isAbort()) {
            return;
        }

        if (onMiniTimerListener != null) {
            onMiniTimerListener.onDuration(getDuration());
        }
        // Reposts itself with the current delay, so setDelay takes effect from the next tick.
        Threads.postUi(this, DELAY);
    }

    public void setOnMiniTimerListener(OnMiniTimerListener onMiniTimerListener) {
        this.onMiniTimerListener = onMiniTimerListener;
    }

    public void setDelay(long delay) {
        DELAY = delay;
    }

    public interface OnMiniTimerListener {
        void onDuration(long duration);
    }
}

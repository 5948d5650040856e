/*
 * Drives a repeating callback on the main looper. start replaces any earlier run, builds a Handler
 * and posts the first message after a delay. Each handled message calls the listener and then
 * re-posts itself after the interval. pause and resume toggle the isPlaying flag and keep the
 * handler, while stop discards both the handler and the listener.
 */
package com.evnotec.xiaomaiquan.moudle.publish.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Calls the listener periodically on the main thread.
 */
public class RefreshTimer {
    private static final int MESSAGE_REFRESH = 1001;
    private Handler mHandler;
    private int mInterval = 2000;
    private boolean isPlaying;
    public long curPosition;

    private TimerListener mListener;

    public void start(TimerListener listener, int interval) {
        start(listener, interval, 0);
    }

    public void start(TimerListener listener, int interval, int delay) {
        // Stopping first clears queued messages and drops the old handler, so a second start never
        // leaves two message chains running.
        stop();
        initHandler();
        mListener = listener;
        mInterval = interval;
        startTimer(delay);
    }

    private void initHandler() {
        if (mHandler == null){
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MESSAGE_REFRESH:
                            // A message that arrives after pause is ignored, which ends the chain
                            // until resume posts a new one.
                            if (!isPlaying()) {
                                return;
                            }

                            if (mListener != null) {
                                mListener.onRefresh();
                            }
                            // Removing queued refresh messages before re-posting keeps at most one
                            // pending, so the listener fires once per interval.
                            removeMessages(MESSAGE_REFRESH);
                            sendMessageDelayed(obtainMessage(MESSAGE_REFRESH), mInterval);

                            break;
                    }
                }
            };
        }
    }

    private void startTimer(int delay) {
        isPlaying = true;
        // Clears everything queued on this handler, so the new message is the only one pending; a
        // delay of 0 fires on the next looper pass.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH, delay);
    }

    public void resume() {
        // Works only after pause, because stop nulls the handler; the first tick then comes a full
        // interval later.
        if (isPlaying) return;

        if (mHandler != null) {
            startTimer(mInterval);
        }
    }

    public void pause() {
        if (!isPlaying) return;

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        isPlaying = false;
    }

    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        mListener = null;
        isPlaying = false;
    }

    public boolean hasStoped() {
        // True only before any start or after stop; a paused timer keeps its handler and reports
        // false.
        return mHandler == null && !isPlaying;
    }

    public void setListener(TimerListener listener) {
        mListener = listener;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public interface TimerListener {
        void onRefresh();
    }
}

/*
 * Plays a fake horizontal swipe on a View by sending it one touch event per queued step: a DOWN at
 * the start point, MOVE events that move toward the end point for 200 ms, then an UP at the last
 * position reached. setMoveToRight and setMoveToLeft create a GestureScroller, and its constructor
 * stores it in the view's R.id.gesture_motion_event tag, which marks the scroller that owns the
 * view. Starting a new scroller on the same view first closes the old gesture with an UP and then
 * replaces the tag, so the old scroller's queued steps see themselves as aborted and stop.
 */
package com.evnotec.xiaomaiquan.utils;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.idonans.lang.WeakAbortSignal;
import com.idonans.lang.thread.Threads;
import com.evnotec.xiaomaiquan.R;

import timber.log.Timber;

public class GestureUtils {

    /**
     * Before the tag is replaced, stopScroll runs on the previous GestureScroller. At that moment
     * the old scroller still matches the tag, so it is not yet aborted and can still send its
     * closing UP. After the swap it reports itself aborted. Setting the same object again does
     * nothing.
     */
    private static void setGestureTag(View view, Object touchEvent) {
        Object existsObject = view.getTag(R.id.gesture_motion_event);
        if (existsObject == touchEvent) {
            return;
        }

        if (existsObject instanceof GestureScroller) {
            ((GestureScroller) existsObject).stopScroll();
        }

        view.setTag(R.id.gesture_motion_event, touchEvent);
    }

    /**
     * Compares by reference, so it is true as soon as another object, or null, holds the tag. This
     * is how a replaced scroller learns to stop.
     */
    private static boolean isGestureTagChanged(View view, Object touchEvent) {
        Object existsObject = view.getTag(R.id.gesture_motion_event);
        return existsObject != touchEvent;
    }

    /**
     * Swipes along y = 0 in view coordinates from (0,0) toward (width,0). For example, with width
     * 1080, x moves from 0 toward 1080. A view that has not been laid out yet has zero size, so
     * nothing starts.
     */
    public static void setMoveToRight(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        GestureScroller gestureScroller = new GestureScroller(view, 0f, 0f, width, 0);
        gestureScroller.startScroll();
    }

    /**
     * Mirror of setMoveToRight: it starts at (width,0) and moves toward (0,0).
     */
    public static void setMoveToLeft(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        GestureScroller gestureScroller = new GestureScroller(view, width, 0, 0, 0f);
        gestureScroller.startScroll();
    }

    /**
     * Holds the view through WeakAbortSignal, and getObject() returns null once the view is gone.
     * The three flags ensure DOWN is produced once, and that a closing UP or CANCEL comes at most
     * once and only after DOWN.
     */
    private static class GestureScroller extends WeakAbortSignal implements Runnable {
        private final long mDuration = 200;
        private final float mStartX;
        private final float mStartY;
        private final float mEndX;
        private final float mEndY;

        /**
         * Uptime of the DOWN event, reused as the downTime of every later event so that all of
         * them form one gesture.
         */
        private long mTimeDown;

        private float mLastMotionEventX;
        private float mLastMotionEventY;

        private boolean mUpCreated;
        private boolean mCancelCreated;
        private boolean mDownCreated;

        private GestureScroller(View view, float startX, float startY, float endX, float endY) {
            super(view);
            mStartX = startX;
            mStartY = startY;
            mEndX = endX;
            mEndY = endY;

            setGestureTag(view, this);
        }

        public void startScroll() {
            doNextScroll();
        }

        /**
         * Sends the closing UP right away, but only if the view still exists, this scroller still
         * owns it, and a DOWN has been sent without a closing event yet. Errors during dispatch
         * are logged, not thrown.
         */
        public void stopScroll() {
            try {
                View view = getView();
                if (view == null) {
                    return;
                }
                MotionEvent upEvent = nextUpMotionEvent();
                if (upEvent == null) {
                    return;
                }
                view.dispatchTouchEvent(upEvent);
            } catch (Throwable throwable) {
                Timber.e(throwable);
            }
        }

        private void doNextScroll() {
            Threads.postUi(this);
        }

        /**
         * Aborted when the base signal says so, when the view is gone, or when another object
         * holds the gesture tag.
         */
        @Override
        public boolean isAbort() {
            if (super.isAbort()) {
                return true;
            }

            View view = (View) getObject();
            if (view == null) {
                return true;
            }

            if (isGestureTagChanged(view, this)) {
                return true;
            }

            return false;
        }

        @Nullable
        private View getView() {
            View view = (View) getObject();
            if (view == null) {
                return null;
            }

            if (isAbort()) {
                return null;
            }

            return view;
        }

        @Nullable
        private MotionEvent nextUpMotionEvent() {
            if (!mDownCreated) {
                return null;
            }

            if (mCancelCreated) {
                return null;
            }

            if (mUpCreated) {
                return null;
            }

            mUpCreated = true;
            long timeUp = SystemClock.uptimeMillis();
            float x = mLastMotionEventX;
            float y = mLastMotionEventY;
            MotionEvent downEvent = MotionEvent.obtain(mTimeDown, timeUp,
                    MotionEvent.ACTION_UP, x, y, 0);
            return downEvent;
        }

        @Nullable
        private MotionEvent nextCancelMotionEvent() {
            if (!mDownCreated) {
                return null;
            }

            if (mUpCreated) {
                return null;
            }

            if (mCancelCreated) {
                return null;
            }

            mCancelCreated = true;
            long timeUp = SystemClock.uptimeMillis();
            float x = mLastMotionEventX;
            float y = mLastMotionEventY;
            MotionEvent downEvent = MotionEvent.obtain(mTimeDown, timeUp,
                    MotionEvent.ACTION_CANCEL, x, y, 0);
            return downEvent;
        }

        @Nullable
        private MotionEvent nextDownMotionEvent() {
            if (mDownCreated) {
                return null;
            }

            mDownCreated = true;
            mTimeDown = SystemClock.uptimeMillis();
            float x = mStartX;
            float y = mStartY;

            mLastMotionEventX = x;
            mLastMotionEventY = y;

            MotionEvent downEvent = MotionEvent.obtain(mTimeDown, mTimeDown,
                    MotionEvent.ACTION_DOWN, x, y, 0);
            return downEvent;
        }

        @Nullable
        private MotionEvent nextMoveMotionEvent() {
            if (!mDownCreated) {
                return null;
            }

            if (mUpCreated) {
                return null;
            }

            if (mCancelCreated) {
                return null;
            }

            long timeNow = SystemClock.uptimeMillis();
            long timeCost = timeNow - mTimeDown;
            if (timeCost > mDuration) {
                return null;
            }

            float progress = 1.0f * timeCost / mDuration;
            float offsetX = (mEndX - mStartX) * progress;
            float offsetY = (mEndY - mStartY) * progress;

            float x = mStartX + offsetX;
            float y = mStartY + offsetY;

            mLastMotionEventX = x;
            mLastMotionEventY = y;

            MotionEvent downEvent = MotionEvent.obtain(mTimeDown, timeNow,
                    MotionEvent.ACTION_MOVE, x, y, 0);
            return downEvent;
        }

        @Override
        public void run() {
            try {
                View view = getView();
                if (view == null) {
                    return;
                }

                MotionEvent downEvent = nextDownMotionEvent();
                if (downEvent != null) {
                    view.dispatchTouchEvent(downEvent);
                    doNextScroll();
                    return;
                }

                MotionEvent moveEvent = nextMoveMotionEvent();
                if (moveEvent != null) {
                    view.dispatchTouchEvent(moveEvent);
                    doNextScroll();
                    return;
                }

                MotionEvent upEvent = nextUpMotionEvent();
                if (upEvent != null) {
                    view.dispatchTouchEvent(upEvent);
                    doNextScroll();
                    return;
                }
            } catch (Throwable throwable) {
                Timber.e(throwable);
            }
        }
    }
}

/*
 * Turns raw touches on one target view into start, click, long-click and end callbacks for a
 * listener. start installs a touch listener that sends every event to onTouchEvent and consumes
 * it. On a down, the listener is asked whether to accept the gesture; if it accepts, the event is
 * copied and a delayed long-press message is scheduled on the handler. Up or cancel removes that
 * message, reports a click only for an up that comes before any long press, and then reports the
 * end.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.idonans.lang.util.ContextUtil;

import org.jetbrains.annotations.NotNull;

/**
 * 封装一个通用的手势检测
 * <pre>
 * 和原生的 GestureDetector 不同，增加了明确的 onTouch start 事件。
 * <p>
 * new GeneralGestureDetector(mTargetContent, new GeneralGestureDetector.OnGestureListener() {
 *
 *     {@literal @}Override
 *     public boolean onGestureStart(GeneralGestureDetector detector) {
 *         return true;
 *     }
 *
 *     {@literal @}Override
 *     public void onGestureClick(GeneralGestureDetector detector) {
 *         ToastUtil.show("on click");
 *     }
 *
 *     {@literal @}Override
 *     public void onGestureLongClick(GeneralGestureDetector detector) {
 *         ToastUtil.show("on long click");
 *     }
 *
 *     {@literal @}Override
 *     public void onGestureEnd(GeneralGestureDetector detector) {
 *     }
 * }).start();
 * </pre>
 */
public class GeneralGestureDetector {

    /**
     * Read once, when the class loads, from the platform's view configuration.
     */
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    /**
     * Message code for the delayed long press that is posted to mHandler.
     */
    private static final int LONG_PRESS = 1;

    public interface OnGestureListener {

        /**
         * 手势执行之前。返回 true 表示接受手势，否则表示不接受手势
         */
        boolean onGestureStart(GeneralGestureDetector detector);

        /**
         * 点击
         */
        void onGestureClick(GeneralGestureDetector detector);

        /**
         * 长时间按下
         */
        void onGestureLongClick(GeneralGestureDetector detector);

        /**
         * 手势结束
         */
        void onGestureEnd(GeneralGestureDetector detector);

    }

    @NonNull
    private final View mTargetView;

    @NonNull
    private final OnGestureListener mOnGestureListener;

    private final GestureDetectorCompat mGestureDetectorCompat;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the detector, and
     * long-press callbacks run on that thread.
     */
    private final Handler mHandler = new GestureHandler();

    public GeneralGestureDetector(@NotNull View targetView, @NotNull OnGestureListener onGestureListener) {
        mTargetView = targetView;
        mOnGestureListener = onGestureListener;

        mGestureDetectorCompat = new GestureDetectorCompat(ContextUtil.getContext(), new GestureDetector.OnGestureListener() {

            private boolean mLastDownEventAccept;

            @Override
            public boolean onDown(MotionEvent e) {
                // Acceptance is stored for each down, so tap and long-press callbacks from this
                // inner detector are skipped when a gesture was refused.
                mLastDownEventAccept = mOnGestureListener.onGestureStart(GeneralGestureDetector.this);
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!mLastDownEventAccept) {
                    return true;
                }
                mOnGestureListener.onGestureClick(GeneralGestureDetector.this);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!mLastDownEventAccept) {
                    return;
                }
                mOnGestureListener.onGestureLongClick(GeneralGestureDetector.this);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * 开始检测
     */
    @SuppressLint("ClickableViewAccessibility")
    public void start() {
        mTargetView.setOnTouchListener((v, event) -> {
            onTouchEvent(event);
            // Returning true consumes every event, so the target's own click and long-click
            // handling does not run once detection has started.
            return true;
        });
    }

    @NonNull
    public final View getTargetView() {
        return mTargetView;
    }

    protected boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            ViewParent parent = mTargetView.getParent();
            if (parent != null) {
                // Stops scrolling parents from intercepting the rest of this gesture, so the up or
                // cancel still reaches this view.
                parent.requestDisallowInterceptTouchEvent(true);
            }

            // A down that arrives while an earlier down is still tracked clears that state and its
            // long-press message. It does not call onGestureEnd and does not start a new gesture.
            if (mCurrentDownEvent != null) {
                mHandler.removeMessages(LONG_PRESS);
                mInLongPress = false;
                mCurrentDownEvent.recycle();
                mCurrentDownEvent = null;
            } else {

                // A refused gesture leaves mCurrentDownEvent null, so the up or cancel that
                // follows produces no callbacks.
                boolean accept = mOnGestureListener.onGestureStart(this);
                if (accept) {
                    // The event is copied because the framework may reuse the instance it passes
                    // in; the copy is recycled when the gesture ends.
                    mCurrentDownEvent = MotionEvent.obtain(ev);
                    mHandler.removeMessages(LONG_PRESS);
                    mInLongPress = false;
                    // The time is counted from the down time in uptime milliseconds. For example,
                    // a down at 10000 with a 500 ms timeout fires at 10500, unless an up or cancel
                    // removes the message first.
                    mHandler.sendEmptyMessageAtTime(LONG_PRESS, mCurrentDownEvent.getDownTime() + LONG_PRESS_TIMEOUT);
                }
            }
        }

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            if (mCurrentDownEvent != null) {
                mHandler.removeMessages(LONG_PRESS);
                // Only UP reports a click, and only if the long press has not already fired.
                // onGestureEnd always follows.
                if (action == MotionEvent.ACTION_UP && !mInLongPress) {
                    mOnGestureListener.onGestureClick(this);
                }
                mOnGestureListener.onGestureEnd(this);
                mInLongPress = false;
                mCurrentDownEvent.recycle();
                mCurrentDownEvent = null;
            }
        }

        return true;
    }

    /**
     * Non-null exactly while an accepted gesture is in progress; up, cancel and the long-press
     * dispatch all check it.
     */
    @Nullable
    private MotionEvent mCurrentDownEvent;
    /**
     * Set when the long press fires, so the later up reports only the end and no click.
     */
    private boolean mInLongPress;

    private void dispatchLongPress() {
        // Guards against a long-press message that arrives after its gesture has already ended.
        if (mCurrentDownEvent == null) {
            return;
        }
        mInLongPress = true;
        mOnGestureListener.onGestureLongClick(this);
    }

    @SuppressLint("HandlerLeak")
    private class GestureHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    dispatchLongPress();
                    break;
            }
        }
    }

}

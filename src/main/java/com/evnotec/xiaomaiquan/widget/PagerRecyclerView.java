package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that can be told never to intercept touches, and that also does not intercept
 * while idle once a second pointer is down, leaving multi-touch gestures to its children.
 */
public class PagerRecyclerView extends RecyclerView {

    private boolean mAwaysDisallowInterceptTouchEvent;

    public PagerRecyclerView(@NonNull Context context) {
        super(context);
    }

    public PagerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the flag is set, children receive every touch and this list never starts its own
        // scroll from an intercept.
        if (mAwaysDisallowInterceptTouchEvent) {
            return false;
        }
        if (getScrollState() == SCROLL_STATE_IDLE) {
            if (event.getPointerCount() >= 2) {
                // when a second pointer starts while idle, do not intercept
                return false;
            } else {
                return super.onInterceptTouchEvent(event);
            }
        } else {
            // Once scrolling has begun, the normal intercept logic runs regardless of the pointer
            // count.
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Stays in effect until it is called again with false; nothing else resets it.
     */
    public void requestAwaysDisallowInterceptTouchEvent(boolean awaysDisallowInterceptTouchEvent) {
        this.mAwaysDisallowInterceptTouchEvent = awaysDisallowInterceptTouchEvent;
    }
}

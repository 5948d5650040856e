/*
 * A LinearLayoutManager whose smooth scrolls run at a third of the default speed; all other layout
 * behaviour is inherited unchanged.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 重写LinearLayoutManager
 */
public class SmoothScrollLayoutManager extends LinearLayoutManager {

    public SmoothScrollLayoutManager(Context context) {
        super(context);
    }

    public SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * 设置滚动速度(默认速度的三分之一)
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is made for each call; starting it replaces any smooth scroll already
        // running.
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Tripling the time per pixel slows the scroll: if the base is 0.1 ms per
                        // pixel, it becomes 0.3 ms, so a 1000 px scroll takes about 300 ms instead
                        // of 100 ms.
                        float speed = super.calculateSpeedPerPixel(displayMetrics) * 3.0F;
                        return speed;
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}

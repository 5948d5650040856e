/*
 * A refresh header for the SmartRefresh layout that draws nothing of its own and ignores the
 * layout's callbacks. It returns itself as the view, asks to move with the content, declines
 * horizontal drag and returns 0 on finish.
 */
package com.evnotec.xiaomaiquan.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class EmptyRefreshHeadView extends LinearLayout implements RefreshHeader {

    public EmptyRefreshHeadView(Context context) {
        super(context);
    }

    public EmptyRefreshHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRefreshHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 准备操作
     */
    @Override
    protected void onFinishInflate() {
        // Runs only when the view is inflated from XML, but init is empty, so instances built in
        // code lose nothing.
        super.onFinishInflate();
        init();
    }

    private void init() {

    }

    /**
     * 获取刷新的视图
     *
     * @return 当前视图
     */
    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header slide along with the content instead of staying fixed behind
        // it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {


        // The layout reads this value as a delay in milliseconds before it springs back, so 0
        // means no delay.
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {

        // Returning false means onHorizontalDrag below is not expected to be called.
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

        // Only the None state is named, and its branch does nothing, so no state change has any
        // effect.
        switch (newState) {
            case None:

                break;
        }
    }
}

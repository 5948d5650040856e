/*
 * Draws a refresh-layout header: a shadowed white circle, 40dp across, centred in a view at least
 * 60dp tall, with a coloured arc inside it. While the list is pulled, onMoving grows the arc's
 * sweep with the pull percent and keeps its start at the top. onStartAnimator fixes the sweep at
 * 270 degrees and starts an endless one-second rotation; its update listener writes mRotation and
 * redraws. onFinish and detaching cancel that rotation. The header moves with the content
 * (Translate style) and ignores horizontal drags.
 */
package com.evnotec.xiaomaiquan.widget.refreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Pull-to-refresh header: a round white badge whose arc grows while pulling and spins while
 * refreshing.
 */
public class MaterialHeader extends FrameLayout implements RefreshHeader {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 360f);
    private final int mSize;
    private float mSweep;
    private float mRotation;

    public MaterialHeader(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        mSize = (int) (40 * density);
        setMinimumHeight((int) (60 * density));
        // FrameLayout skips onDraw by default; without this line neither the circle nor the arc
        // would ever be drawn.
        setWillNotDraw(false);
        mCirclePaint.setColor(0xFFFFFFFF);
        mCirclePaint.setShadowLayer(2 * density, 0, density, 0x33000000);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(3 * density);
        mArcPaint.setColor(0xFF55EAD6);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        // The animator runs 0 to 360 once per second, linearly and forever, so each frame stores
        // the angle and asks for a redraw.
        mAnimator.addUpdateListener(animation -> {
            mRotation = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = mSize / 2f;
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        // The arc sits inside the circle: at density 2, mSize is 80px, radius 40px and arc radius
        // 22px.
        float arcRadius = radius * 0.55f;
        mArcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        // Canvas angles start at three o'clock, so subtracting 90 puts the arc's start at twelve
        // o'clock. A sweep of at least 1 degree with the round cap still shows a dot at zero pull.
        canvas.drawArc(mArcRect, mRotation - 90, Math.max(1f, mSweep), false, mArcPaint);
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        // Only the first colour tints the arc; an empty array leaves the current colour.
        if (colors.length > 0) {
            mArcPaint.setColor(colors[0]);
        }
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // Once the spin has started, later moves must not reset sweep and rotation; after onFinish
        // cancels it, the next pull resets both. Example: percent 0.5 gives a 135 degree sweep,
        // and percent 1.4 is capped to 270.
        if (!mAnimator.isStarted()) {
            mSweep = 270f * Math.min(1f, percent);
            mRotation = 0;
            invalidate();
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // The sweep is set to full before spinning, whatever the last pull left it at.
        mSweep = 270f;
        mAnimator.start();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Cancelling leaves the last sweep and rotation drawn until the next onMoving resets them.
        mAnimator.cancel();
        return 0;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this cancel, the infinite animator would keep invalidating a view that is no
        // longer in a window.
        mAnimator.cancel();
        super.onDetachedFromWindow();
    }
}

/*
 * ImageView that clips its drawing to the largest circle centred in the view, and draws a stroked
 * ring on top when a border width is set. The border setters change the shared paint and redraw.
 * onDraw rebuilds the clip path from the current size on every draw.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * Image clipped to a circle, with an optional border ring; setUrl loads a picture with Glide.
 */
public class CircleImageView extends AppCompatImageView {

    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Center crop makes the image cover the whole view before the circle is cut from it.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int widthPx) {
        mBorderPaint.setStrokeWidth(widthPx);
        invalidate();
    }

    public void setUrl(String url) {
        Glide.with(this).load(url).into(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side, e.g. 100x80 gives 40.
        float radius = Math.min(cx, cy);
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // The clip is saved and restored so that it does not stay on the canvas after the image is
        // drawn.
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        float borderWidth = mBorderPaint.getStrokeWidth();
        if (borderWidth > 0) {
            // The stroke is centred on the path, so an inset of half the width keeps the ring
            // inside the circle; e.g. radius 40 with width 4 draws at 38.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2, mBorderPaint);
        }
    }
}

/*
 * Draws a filled circle or rounded rectangle with a blurred drop shadow as a view's background.
 * The static setter builds the drawable and switches the view to a software layer. onBoundsChange
 * shrinks the drawing rectangle so the shadow fits inside the bounds, and draw paints the shape
 * with one paint that carries both the fill color and the shadow layer. Alpha and color filter are
 * applied to that same paint.
 */
package com.evnotec.xiaomaiquan.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Background with a soft shadow around a filled shape. The shadow needs a software layer, so
 * {@link #setShadowDrawable} also sets one on the view.
 */
public class ShadowDrawable extends Drawable {

    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_ROUND = 2;

    private final int mShape;
    private final int mShapeRadius;
    private final int mShadowRadius;
    private final int mOffsetX;
    private final int mOffsetY;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private ShadowDrawable(int shape, int bgColor, int shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        mShape = shape;
        mShapeRadius = shapeRadius;
        mShadowRadius = shadowRadius;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mBgPaint.setColor(bgColor);
        // setShadowLayer draws the blur under every shape this paint fills, so draw needs no
        // separate shadow pass.
        mBgPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
    }

    /**
     * shape: {@link #SHAPE_CIRCLE} or {@link #SHAPE_ROUND} (corners of shapeRadius px); the shape
     * is inset by shadowRadius and the offsets so the shadow stays inside the view.
     */
    public static void setShadowDrawable(View view, int shape, int bgColor, int shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(new ShadowDrawable(shape, bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Each side is inset by the shadow radius, then the whole rect moves against the offset;
        // e.g. bounds 0,0,100,100 with radius 10 and offsetY 4 give 10,6,90,86, leaving 14 px
        // below for the shadow shifted down 4.
        mRect.set(bounds.left + mShadowRadius - mOffsetX, bounds.top + mShadowRadius - mOffsetY,
                bounds.right - mShadowRadius - mOffsetX, bounds.bottom - mShadowRadius - mOffsetY);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (mShape == SHAPE_CIRCLE) {
            // The circle uses the shorter side so it still fits a non-square rect, centered in it;
            // any shape value other than SHAPE_CIRCLE takes the rounded-rect branch.
            float radius = Math.min(mRect.width(), mRect.height()) / 2;
            canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mBgPaint);
        } else {
            canvas.drawRoundRect(mRect, mShapeRadius, mShapeRadius, mBgPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mBgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mBgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

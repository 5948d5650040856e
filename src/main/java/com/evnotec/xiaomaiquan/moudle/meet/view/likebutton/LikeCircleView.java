/*
 * Draws a filled circle in the current color and exposes that color as the circleViewColor
 * property the like button animates; the starting color comes from the first LikeCircleView
 * styleable attribute.
 */
package com.evnotec.xiaomaiquan.moudle.meet.view.likebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.R;

/**
 * this view supply as the background of view
 */
public class LikeCircleView extends View {

    private Paint paint = new Paint();
    private int backGroundColor = 0;

    /**
     * This constructor skips initView, so the color stays 0 (transparent) and the paint keeps its
     * defaults, without anti-aliasing.
     */
    public LikeCircleView(Context context) {
        super(context);
    }

    public LikeCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public LikeCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LikeCircleView);
        backGroundColor = typedArray.getColor(0, 0);
        typedArray.recycle();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
    }

    /**
     * Invalidating on every call is what lets an ObjectAnimator on circleViewColor redraw each
     * frame.
     */
    public void setCircleViewColor(int circleViewColor) {
        backGroundColor = circleViewColor;
        invalidate();
    }

    public int getCircleViewColor() {
        return backGroundColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(backGroundColor);
        // The radius is half the width, using integer division: a 101 by 60 view gives center (50,
        // 30) and radius 50, so the top and bottom of the circle are clipped.
        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, paint);
    }
}

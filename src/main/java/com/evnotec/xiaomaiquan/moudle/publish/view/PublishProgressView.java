/*
 * Draws a filled bar from the left edge whose width follows the value given to setDuration, which
 * is read as a percentage of the view's measured width.
 */
package com.evnotec.xiaomaiquan.moudle.publish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class PublishProgressView extends View {
    private Paint paint = new Paint();
    private float duration;

    public PublishProgressView(Context context) {
        super(context);
        init();
    }

    public PublishProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PublishProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#B3FFFFFF"));
    }

    public void setDuration(float duration) {
        this.duration = duration;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: with a duration of 25 on a view 400 pixels wide, the rectangle spans 25 / 100 ×
        // 400 = 100 pixels. Before setDuration is called, the duration is 0 and nothing visible is
        // drawn.
        RectF rectF = new RectF(0, 0, duration / 100*getMeasuredWidth(),getMeasuredHeight());
        canvas.drawRect(rectF, paint);
    }
}

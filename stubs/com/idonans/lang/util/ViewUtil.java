// Stand-in for com.idonans.lang (idonans lang library): a small working replacement written from this app's calls.
package com.idonans.lang.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;

public class ViewUtil {

    /**
     * Clicks closer together than this (ms) are dropped by onClick(View, listener).
     */
    private static final long DEFAULT_CLICK_INTERVAL = 500L;

    private ViewUtil() {
    }

    public interface OnViewClickListener extends View.OnClickListener {
    }

    public static void onClick(View view, View.OnClickListener listener) {
        onClick(view, DEFAULT_CLICK_INTERVAL, listener);
    }

    /**
     * Sets a click listener that ignores a click coming less than intervalMs after the last one
     * it passed on (0 passes every click).
     */
    public static void onClick(View view, final long intervalMs, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            private long mLastClickTime = -1;

            @Override
            public void onClick(View v) {
                long now = SystemClock.uptimeMillis();
                if (mLastClickTime >= 0 && now - mLastClickTime < intervalMs) {
                    return;
                }
                mLastClickTime = now;
                listener.onClick(v);
            }
        });
    }

    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Draws one line of text placed in the area by gravity (Gravity.LEFT/RIGHT/CENTER_HORIZONTAL
     * and TOP/BOTTOM/CENTER_VERTICAL).
     */
    public static void drawText(Canvas canvas, String text, Paint paint, RectF area, int gravity) {
        float width = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                x = area.centerX() - width / 2f;
                break;
            case Gravity.RIGHT:
                x = area.right - width;
                break;
            default:
                x = area.left;
        }
        float y;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                y = area.centerY() - (fm.ascent + fm.descent) / 2f;
                break;
            case Gravity.BOTTOM:
                y = area.bottom - fm.descent;
                break;
            default:
                y = area.top - fm.ascent;
        }
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(text, x, y, paint);
        paint.setTextAlign(align);
    }

}

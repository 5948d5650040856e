/*
 * An ImageSpan that places its drawable on the baseline, at the bottom, at the top or at the
 * vertical centre of the text line. getSize first widens the line metrics that the layout uses, so
 * the drawable fits at that position. draw then translates the canvas to the matching y and draws
 * the drawable at its bounds. Both methods read the inherited mVerticalAlignment, and any value
 * they don't list is handled as bottom. The drawable used for measuring is held weakly and fetched
 * again after it is collected.
 */
package com.evnotec.xiaomaiquan.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class AlignImageSpan extends ImageSpan {

    /**
     * 垂直居中
     */
    public static final int ALIGN_CENTER = 4;

    /**
     * 基准顶部对齐
     */
    public static final int ALIGN_TOP = 3;

    /**
     * Weak, so the span does not keep the drawable alive; getCachedDrawable refills it.
     */
    private WeakReference<Drawable> mDrawableRef;

    public AlignImageSpan(Drawable d) {
        // Centre is the default here, not ImageSpan's own default.
        this(d, ALIGN_CENTER);
    }

    public AlignImageSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getCachedDrawable();
        Rect rect = drawable.getBounds();
        // A null fontMetricsInt means the caller only needs the width, so the metrics are left
        // alone.
        if (fontMetricsInt != null) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The gaps top-to-ascent and descent-to-bottom are added back after ascent or descent
            // moves, so top and bottom keep the font's spacing.
            float distanceTopActual = fontMetrics.top - fontMetrics.ascent;
            float distanceBottomActual = fontMetrics.bottom - fontMetrics.descent;
            int drawableHeight = rect.height();
            switch (mVerticalAlignment) {
                case ALIGN_BASELINE:
                    // The drawable stands on the baseline, so the line must rise by its full
                    // height above it.
                    fontMetricsInt.ascent = -drawableHeight;
                    fontMetricsInt.top = (int) (fontMetricsInt.ascent + distanceTopActual);
                    break;
                case ALIGN_TOP:
                    // The drawable hangs from the ascent line; for example, ascent -30 and height
                    // 40 push descent to 10.
                    float descentTop = fontMetrics.ascent + drawableHeight;
                    fontMetricsInt.descent = (int) descentTop;
                    fontMetricsInt.bottom = (int) (descentTop + distanceBottomActual);
                    break;
                case ALIGN_CENTER:
                    // Example with ascent -30, descent 10 and a drawable 20 high: ascentNew = 10 -
                    // 20 = -10, the text midline; descentNew = -10 + 10 = 0; ascentNew = -10 - 10
                    // = -20, so the drawable spans -20 to 0 around the midline.
                    float ascent = fontMetrics.descent - fontMetrics.ascent;
                    float ascentNew = fontMetrics.descent - (ascent / 2);
                    float descentNew = ascentNew + drawableHeight / 2;
                    ascentNew = ascentNew - drawableHeight / 2;

                    fontMetricsInt.ascent = (int) ascentNew;
                    fontMetricsInt.top = (int) (ascentNew + distanceTopActual);
                    fontMetricsInt.descent = (int) descentNew;
                    fontMetricsInt.bottom = (int) (descentNew + distanceBottomActual);
                    break;
                case ALIGN_BOTTOM:
                default:
                    // The bottom edge sits on the descent, so ascent is raised to descent minus
                    // the drawable height.
                    float ascentDescent = fontMetrics.descent - drawableHeight;
                    fontMetricsInt.ascent = (int) ascentDescent;
                    fontMetricsInt.top = (int) (ascentDescent + distanceTopActual);
                    break;
            }
        }
        // The advance width is the right edge of the bounds, which equals the drawable width when
        // the bounds start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        float transY = 0;
        // top and bottom are the line's pixel extent and y is its baseline; for centre, top 0,
        // bottom 40 and height 20 give 0 + (40 - 20) / 2 = 10.
        switch (mVerticalAlignment) {
            case ALIGN_BASELINE:
                transY = y - rect.height();
                break;
            case ALIGN_TOP:
                transY = top;
                break;
            case ALIGN_CENTER:
                int height = top + (bottom - top - rect.height()) / 2;
                transY = height;
                break;
            case ALIGN_BOTTOM:
            default:
                transY = bottom - rect.height();
        }
        // save and restore undo the translation, so later drawing on the same canvas keeps its own
        // positions.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 缓存Drawable，被回收后重新获取
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> drawableRef = this.mDrawableRef;
        Drawable drawable = null;
        if (drawableRef != null) {
            drawable = drawableRef.get();
        }
        // Null when nothing is cached yet or the reference was cleared by garbage collection; in
        // both cases the drawable is fetched again and cached.
        if (drawable == null) {
            drawable = getDrawable();
            mDrawableRef = new WeakReference<>(drawable);
        }
        return drawable;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Alignment {
    }

}

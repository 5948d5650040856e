// Stand-in for com.contrarywind.view.WheelView (contrarywind WheelView 4.x): a small working replacement written from this app's calls.
package com.contrarywind.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;

/**
 * A vertical wheel of text items: the centre row is the current item, drawn in the centre colour
 * between two lines; drags and flings settle on the nearest item.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 7;

    private ArrayWheelAdapter<?> mAdapter;
    private boolean mCyclic = true;
    private int mTextColorCenter = 0xff2a2a2a;
    private int mTextColorOut = 0xffa8a8a8;
    private float mLineSpacingMultiplier = 1.6f;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    // Scroll position in pixels; item i is centred at i * itemHeight.
    private int mOffset;
    private float mLastY;

    public WheelView(Context context, AttributeSet attrs) {
        // The XML attributes go only to View: this stub reads none of the wheel's own attributes
        // (text colours, text size, divider colour, line spacing), which the library's WheelView
        // reads from its styleable attributes when built from a layout.
        super(context, attrs);
        mScroller = new Scroller(context);
        mLinePaint.setColor(0xffd5d5d5);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(20);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        setCurrentItem(0);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        mTextColorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        mTextColorOut = color;
        invalidate();
    }

    // In sp.
    public void setTextSize(float size) {
        int current = getCurrentItem();
        // This stub scales the size by the user's font scale and applies any value, zero or below
        // included; the library multiplies the size by the display density only and ignores sizes
        // that are not above zero.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        setCurrentItem(current);
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        int current = getCurrentItem();
        mLineSpacingMultiplier = multiplier;
        setCurrentItem(current);
        requestLayout();
    }

    public void setCurrentItem(int index) {
        mScroller.forceFinished(true);
        mOffset = Math.round(clampIndex(index) * itemHeight());
        invalidate();
    }

    public int getCurrentItem() {
        int count = count();
        if (count == 0) {
            return 0;
        }
        int index = Math.round(mOffset / itemHeight());
        return mCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int clampIndex(int index) {
        return mCyclic ? index : Math.max(0, Math.min(count() - 1, index));
    }

    private float itemHeight() {
        return mPaint.getTextSize() * mLineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mLinePaint);
        if (count == 0) {
            return;
        }
        int first = (int) Math.floor((mOffset - centerY) / itemHeight) - 1;
        int last = (int) Math.ceil((mOffset + centerY) / itemHeight) + 1;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = first; i <= last; i++) {
            if (!mCyclic && (i < 0 || i >= count)) {
                continue;
            }
            float y = centerY + i * itemHeight - mOffset;
            float distance = Math.abs(y - centerY);
            mPaint.setColor(distance < itemHeight / 2 ? mTextColorCenter : mTextColorOut);
            String text = String.valueOf(mAdapter.getItem(((i % count) + count) % count));
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffsetTo(mOffset + Math.round(mLastY - event.getY()));
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) -mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mScroller.fling(0, mOffset, 0, velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                // The fling is cut short so that it ends exactly on an item.
                mScroller.setFinalY(snap(mScroller.getFinalY()));
                postInvalidateOnAnimation();
                break;
            default:
                break;
        }
        return true;
    }

    private int snap(int offset) {
        float itemHeight = itemHeight();
        return Math.round(clampIndex(Math.round(offset / itemHeight)) * itemHeight);
    }

    private void scrollOffsetTo(int offset) {
        if (!mCyclic) {
            offset = Math.max(0, Math.min(Math.round((count() - 1) * itemHeight()), offset));
        }
        mOffset = offset;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollOffsetTo(mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}

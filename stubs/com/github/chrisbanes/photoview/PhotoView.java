// Stand-in for com.github.chrisbanes.photoview (PhotoView 2.x): a small working replacement written from this app's calls.
package com.github.chrisbanes.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with a pinch or a double tap (1x to 3x), pans while zoomed and
 * reports single taps. Long presses go to the normal long-click listener.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;

    private OnViewTapListener mOnViewTapListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private float mScale = 1f;
    private float mLastRawX;
    private float mLastRawY;

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(mScale * detector.getScaleFactor());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnViewTapListener != null) {
                    mOnViewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                    return true;
                }
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(mScale > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    private void setZoom(float scale) {
        mScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        setScaleX(mScale);
        setScaleY(mScale);
        panBy(0, 0);
    }

    // Keeps the zoomed image covering the view's own bounds.
    private void panBy(float dx, float dy) {
        float maxX = getWidth() * (mScale - 1f) / 2f;
        float maxY = getHeight() * (mScale - 1f) / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Panning follows raw screen positions, as the view itself moves under the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && mScale > 1f && !mScaleDetector.isInProgress()) {
            panBy(event.getRawX() - mLastRawX, event.getRawY() - mLastRawY);
        }
        mLastRawX = event.getRawX();
        mLastRawY = event.getRawY();
        // While zoomed, a pager or list around the image must not take the drag.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        }
        return true;
    }
}

/*
 * Keeps four values for a view's background: fill colour, corner radius, stroke width and stroke
 * colour. The sizes are held in pixels. The constructor reads them from the RoundView attributes.
 * Each setter changes one value and calls update, which builds a new GradientDrawable from all
 * four and sets it on the view. Size setters take dp and convert them with rounding; colours are
 * stored as given.
 */
package com.evnotec.xiaomaiquan.widget.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.evnotec.xiaomaiquan.R;

/**
 * Draws the background of the Round* views: a solid colour with rounded corners and an optional
 * stroke. Sizes given to the setters are in dp; the xml attributes are dimensions.
 */
public class RoundViewDelegate {

    private final View mView;
    private final Context mContext;
    private int mBackgroundColor;
    private int mCornerRadius;
    private int mStrokeWidth;
    private int mStrokeColor;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        mView = view;
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        mBackgroundColor = a.getColor(R.styleable.RoundView_rv_backgroundColor, 0);
        mCornerRadius = a.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius, 0);
        mStrokeWidth = a.getDimensionPixelSize(R.styleable.RoundView_rv_strokeWidth, 0);
        mStrokeColor = a.getColor(R.styleable.RoundView_rv_strokeColor, 0);
        // The TypedArray is recycled only after all four values are read from it.
        a.recycle();
        // a plain android:background stays unless a round attribute is given
        if (mView.getBackground() == null || mBackgroundColor != 0 || mStrokeWidth > 0) {
            // Example: a view with android:background and only rv_cornerRadius keeps its plain
            // background; the radius takes effect at the next setter call.
            update();
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        update();
    }

    public void setCornerRadius(int cornerRadiusDp) {
        mCornerRadius = dp2px(cornerRadiusDp);
        update();
    }

    public void setStrokeWidth(float strokeWidthDp) {
        mStrokeWidth = dp2px(strokeWidthDp);
        update();
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        update();
    }

    public void setStrokeColorResource(@ColorRes int strokeColorRes) {
        setStrokeColor(ContextCompat.getColor(mContext, strokeColorRes));
    }

    private int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 gives 5px.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void update() {
        // A new drawable on each call means the previous background object is never changed.
        GradientDrawable drawable = new GradientDrawable();
        // A colour of 0 gives a transparent fill.
        drawable.setColor(mBackgroundColor);
        drawable.setCornerRadius(mCornerRadius);
        // The stroke is drawn only at a positive width; a stroke colour of 0 draws nothing
        // visible.
        if (mStrokeWidth > 0) {
            drawable.setStroke(mStrokeWidth, mStrokeColor);
        }
        mView.setBackground(drawable);
    }
}

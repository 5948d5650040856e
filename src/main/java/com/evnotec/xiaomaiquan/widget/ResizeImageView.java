package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * Frame around a chat image/video/location thumbnail (the IMImageView inside it), sized to the
 * media's aspect ratio: the longer side is MAX_SIZE_DP, neither side below MIN_SIZE_DP. An
 * unknown size (0 or less) gives a MAX_SIZE_DP square.
 */
public class ResizeImageView extends FrameLayout {

    private static final int MAX_SIZE_DP = 200;
    private static final int MIN_SIZE_DP = 80;

    private int mImageWidth;
    private int mImageHeight;

    public ResizeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSize(int width, int height) {
        if (mImageWidth != width || mImageHeight != height) {
            mImageWidth = width;
            mImageHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int maxSize = (int) (MAX_SIZE_DP * density + 0.5f);
        int minSize = (int) (MIN_SIZE_DP * density + 0.5f);
        int width = maxSize;
        int height = maxSize;
        if (mImageWidth > 0 && mImageHeight > 0) {
            float scale = (float) maxSize / Math.max(mImageWidth, mImageHeight);
            width = Math.max(minSize, Math.round(mImageWidth * scale));
            height = Math.max(minSize, Math.round(mImageHeight * scale));
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

/*
 * Shows a user avatar loaded through Glide as a circle, with an optional ring drawn over it.
 * loadAvatar crops both still images and animated WebP into a circle, and shows a placeholder
 * while loading and when loading fails. setShowBorder toggles the ring, and onDraw paints it after
 * the image with a stroke paint prepared at construction.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.R;

public class UserHeadImageView extends AppCompatImageView {

    private Paint mBorderPaint;
    private int mBorderSize;

    public UserHeadImageView(Context context) {
        this(context, null);
    }

    public UserHeadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserHeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * The paint is stroke-only, so drawCircle outlines a ring instead of filling a disc over the
     * image. The 2dp border size is also kept to inset the ring's radius.
     */
    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setDither(true);

        mBorderSize = DimenUtil.dp2px(2);
        mBorderPaint.setStrokeWidth(mBorderSize);

        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The WebP transformation is needed because plain CircleCrop applies to bitmaps, while
     * animated WebP decodes to a WebpDrawable whose frames must be cropped through the wrapper.
     */
    public void loadAvatar(String url) {
        Glide.with(ContextUtil.getContext())
                .load(url)
                .apply(new RequestOptions()
                        .transform(new CircleCrop())
                        .transform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<>(new CircleCrop())))//针对 webp 的特殊处理
                        .placeholder(R.mipmap.icon_head_placeholder)
                        .error(R.mipmap.icon_head_placeholder))
                .into(this);
    }

    private boolean mShowBorder;

    public void setShowBorder(boolean showBorder) {
        mShowBorder = showBorder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float center_x = getWidth() / 2f;
        final float center_y = getHeight() / 2f;
        final float min_center = Math.min(center_x, center_y);
        super.onDraw(canvas);
        if (mShowBorder) {
            // The colour is resolved from the resource on every draw rather than stored once.
            int borderColorId = ContextCompat.getColor(getContext(), R.color.C333333);
            mBorderPaint.setColor(borderColorId);
            // The radius is half the shorter side minus half the stroke, which keeps the stroke
            // inside the view. For a 100x80 px view with a 6 px stroke, the radius is 40 - 3 = 37,
            // so the stroke spans 34 to 40 px from the centre.
            canvas.drawCircle(center_x, center_y, min_center - mBorderSize / 2f, mBorderPaint);
        }
    }
}

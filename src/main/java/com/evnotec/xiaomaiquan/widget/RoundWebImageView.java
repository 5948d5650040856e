/*
 * Loads a URL through GlideApp with a chain of bitmap transformations built from XML attributes,
 * and draws a rounded stroke border over the result in onDraw. The attributes are read once at
 * construction: the stroke color and width, the corner radius and a blur flag. load picks either a
 * width fit or a center crop, then adds rounding and blur when configured.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.utils.bitmap.BlurTransformation;
import com.evnotec.xiaomaiquan.utils.glide.GlideApp;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 1.网络圆角图片，需要自己切
 * 2.设置描边，
 */
public class RoundWebImageView extends AppCompatImageView {
    /**
     * Reused on each draw to hold the view bounds.
     */
    private Rect mTmpArea = new Rect();
    /**
     * Stroke color and width, both defaulting to 0, in which case the border is transparent and
     * zero wide.
     */
    private int stokeColor;
    private int stokeWidth;
    /**
     * Used both to round the loaded bitmap and for the border's corners. 0 disables rounding.
     */
    private int cornerRadius;

    //是否为高斯模糊
    private boolean isblur;

    public RoundWebImageView(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public RoundWebImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public RoundWebImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        // The TypedArray must be recycled once the values are read, as done below.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RoundWebImageView);
        stokeColor = typedArray.getColor(R.styleable.RoundWebImageView_stroke_color, 0x0);
        stokeWidth = typedArray.getDimensionPixelSize(R.styleable.RoundWebImageView_stroke_width, 0);
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundWebImageView_round_corner_radius, 0);
        isblur = typedArray.getBoolean(R.styleable.RoundWebImageView_is_blur, false);
        typedArray.recycle();
    }

    public void load(String url) {
        load(url, false);
    }

    /**
     * isFixWidth picks FixWidthBitmapTransformation over CenterCrop as the first step.
     */
    public void load(String url, boolean isFixWidth) {
        RequestOptions requestOptions = new RequestOptions();
        Collection<BitmapTransformation> transformations = new ArrayList<>();

        // The order matters: fitting or cropping comes first, then the corners are rounded on that
        // result, and blur runs last on the rounded bitmap.
        transformations.add(isFixWidth ? new FixWidthBitmapTransformation() : new CenterCrop());

        if (cornerRadius > 0) {
            transformations.add(new RoundedCorners(cornerRadius));
        }
        if (isblur){
            transformations.add(new BlurTransformation(25,5));
        }
        // optionalTransform applies the chain to supported resource types and skips other types
        // instead of failing. The next line applies the same list to animated WebP frames.
        requestOptions.optionalTransform(new MultiTransformation<>(transformations));
        requestOptions.transform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<>(transformations)));

        // Same pattern as in RoundImageView: Glide waits for a fresh layout pass before measuring
        // its target, and requestLayout triggers that pass.
        forceLayout();
        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(RoundWebImageView.this);
        imageViewTarget.waitForLayout();
        GlideApp
                .with(RoundWebImageView.this)
                .load(url)
                .apply(requestOptions)
                .into(imageViewTarget);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn after the image so it sits on top. No fill is set, so only the
        // stroke shows, with corners matching cornerRadius.
        super.onDraw(canvas);
        mTmpArea.set(0, 0, getWidth(), getHeight());
        GradientDrawable strokeDrawable = new GradientDrawable();
        strokeDrawable.setBounds(mTmpArea);
        strokeDrawable.setCornerRadius(cornerRadius);
        strokeDrawable.setStroke(stokeWidth, stokeColor);
        strokeDrawable.draw(canvas);
    }
}

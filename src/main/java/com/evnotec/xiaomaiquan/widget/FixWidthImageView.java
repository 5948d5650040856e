/*
 * An image view whose setUrl loads a URL through Glide and applies FixWidthBitmapTransformation,
 * so the picture fills the view's width and is centered vertically.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;

public class FixWidthImageView extends AppCompatImageView {

    public FixWidthImageView(Context context) {
        this(context, null);
    }

    public FixWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

    }

    public void setUrl(@Nullable String url) {
        // optionalTransform applies the transformation to bitmaps, and a wrapped copy to animated
        // webp drawables. Other drawable types are shown untransformed instead of failing the
        // load. The load is tied to the view's context.
        Glide.with(getContext())
                .load(url)
                .optionalTransform(new FixWidthBitmapTransformation()) // for image
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new FixWidthBitmapTransformation())) // for webp image
                .into(this);
    }

}

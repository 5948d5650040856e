/*
 * Glide bitmap transformation that copies the image into a pooled ARGB_8888 bitmap of the same
 * size while a SRC_ATOP color filter tints it. equals, hashCode and the disk cache key depend on
 * the color only.
 */
package com.evnotec.xiaomaiquan.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Lays the (usually half transparent) color over the image's own pixels.
 */
public class ColorFilterTransformation extends BitmapTransformation {

    private static final String ID = "com.evnotec.xiaomaiquan.utils.bitmap.ColorFilterTransformation.1";

    private final int mColor;

    public ColorFilterTransformation(int color) {
        mColor = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_ATOP paints the color only where the source has pixels and keeps the source alpha,
        // so transparent areas stay transparent. The color's own alpha sets how much of the image
        // shows through.
        paint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(toTransform, 0, 0, paint);
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorFilterTransformation && ((ColorFilterTransformation) o).mColor == mColor;
    }

    @Override
    public int hashCode() {
        // Matches equals: the same color gives the same hash; an overflow of mColor * 10 just
        // wraps and stays consistent.
        return ID.hashCode() + mColor * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The color's decimal value after ID keys the disk cache, so each color is cached apart.
        messageDigest.update((ID + mColor).getBytes(CHARSET));
    }
}

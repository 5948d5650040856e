/*
 * A Glide bitmap transformation that scales an image to the exact target width, keeps its aspect
 * ratio and centers it vertically on black in a pooled bitmap of the target size. transform builds
 * the matrix and applyMatrix draws with it under Glide's drawing lock. equals, hashCode and
 * updateDiskCacheKey give all instances one cache identity.
 */
package com.evnotec.xiaomaiquan.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class FixWidthBitmapTransformation extends BitmapTransformation {
    private static final Paint DEFAULT_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A source already at the requested size is returned without drawing.
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }

        // scale to fill the width, center vertically
        float widthPercentage = (float) outWidth / toTransform.getWidth();
        // Half the difference between target height and scaled height gives the offset. A 200x100
        // source into 300x300 scales by 1.5 to 150 high, so top is 75, with black bands above and
        // below. A 100x200 source scales by 3 to 600 high, so top is -150 and the overflow is
        // cropped equally.
        float top = (outHeight - toTransform.getHeight() * widthPercentage) * 0.5f;
        Matrix m = new Matrix();
        m.setScale(widthPercentage, widthPercentage);
        // Adding 0.5 and casting rounds positive offsets; negative ones truncate toward zero, so
        // -150 becomes -149.
        m.postTranslate((int) (0f + 0.5f), (int) (top + 0.5f));

        Bitmap result = pool.get(outWidth, outHeight, getNonNullConfig(toTransform));
        result.setHasAlpha(true);
        applyMatrix(toTransform, result, m);
        return result;
    }

    @NonNull
    private static Bitmap.Config getNonNullConfig(@NonNull Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    private static void applyMatrix(@NonNull Bitmap inBitmap, @NonNull Bitmap targetBitmap, Matrix matrix) {
        // Glide's shared lock serializes this canvas drawing with its own bitmap transformations.
        TransformationUtils.getBitmapDrawableLock().lock();
        try {
            Canvas canvas = new Canvas(targetBitmap);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(inBitmap, matrix, DEFAULT_PAINT);
            // Detaches the canvas from the returned bitmap.
            clear(canvas);
        } finally {
            TransformationUtils.getBitmapDrawableLock().unlock();
        }
    }

    private static void clear(Canvas canvas) {
        canvas.setBitmap(null);
    }

    @Override
    public boolean equals(Object o) {
        // All instances compare equal, matching the constant hashCode, so Glide treats them as one
        // transformation in its cache keys.
        return o instanceof FixWidthBitmapTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    /**
     * Feeds both hashCode and the disk cache key. If the drawing output changes while this string
     * stays the same, Glide may serve results cached from the old drawing.
     */
    private static final String ID = "com.evnotec.xiaomaiquan.widget.FixWidthImageView$FixWidth";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}

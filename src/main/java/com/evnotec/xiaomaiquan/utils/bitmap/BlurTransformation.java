/*
 * Glide bitmap transformation that shrinks the image by a sampling factor and blurs it with two
 * passes of a running-sum box blur. transform draws the downscaled copy into a pooled bitmap and
 * reads its pixels. It blurs the rows while transposing into a second array, then blurs those
 * rows, which are the original columns, and transposes back. equals, hashCode and the disk cache
 * key all depend on radius and sampling, so Glide caches each setting apart.
 */
package com.evnotec.xiaomaiquan.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Blurs the image: scaled down by sampling, then a box blur of the given radius (in the scaled
 * pixels) applied across and down. The result stays at the smaller size; the view scales it up.
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.evnotec.xiaomaiquan.utils.bitmap.BlurTransformation.1";

    private final int mRadius;
    private final int mSampling;

    public BlurTransformation(int radius, int sampling) {
        mRadius = radius;
        mSampling = sampling;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division by the sampling factor, at least 1 pixel each way, so sampling must be
        // 1 or more; e.g. 1080x720 with sampling 4 gives 270x180.
        int width = Math.max(1, toTransform.getWidth() / mSampling);
        int height = Math.max(1, toTransform.getHeight() / mSampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling fits the whole source into the smaller bitmap; the
        // filter flag smooths the downscale.
        canvas.scale(1f / mSampling, 1f / mSampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        // Detaches the bitmap from the canvas once drawing is done.
        canvas.setBitmap(null);

        int[] pixels = new int[width * height];
        int[] tmp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass blurs horizontally into tmp, stored transposed as height x width. The
        // second pass blurs tmp's rows, which are the original columns, and transposes back into
        // pixels in the original layout.
        blurAndTranspose(pixels, tmp, width, height, mRadius);
        blurAndTranspose(tmp, pixels, height, width, mRadius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Box blur of each row of in (w x h), written transposed into out (h x w).
     */
    private static void blurAndTranspose(int[] in, int[] out, int w, int h, int r) {
        // Each output pixel is the average of 2r+1 neighbours; radius 0 copies the pixels
        // unchanged.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            // Seeds the window sum for x = 0; indexes before the row start or past its end are
            // clamped to the edge pixel, so edge pixels repeat.
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Channels are summed separately, each sum at most 255*(2r+1), then divided and
                // packed back into ARGB; e.g. r = 2 averages 5 values.
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                // Slides the window one step: the pixel leaving at x-r is subtracted and the one
                // entering at x+r+1 is added, both clamped to the row.
                int pOut = in[row + Math.max(x - r, 0)];
                int pIn = in[row + Math.min(x + r + 1, w - 1)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                green += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                blue += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation
                && ((BlurTransformation) o).mRadius == mRadius
                && ((BlurTransformation) o).mSampling == mSampling;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the same radius and sampling give the same hash.
        return ID.hashCode() + mRadius * 1000 + mSampling * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Radius and sampling follow ID, e.g. radius 25 and sampling 3 append "25_3", so each
        // setting gets its own cache entry.
        messageDigest.update((ID + mRadius + "_" + mSampling).getBytes(CHARSET));
    }
}

// Stand-in for com.yalantis.ucrop.UCropActivity (uCrop 2.x): a small working replacement written from this app's calls.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Crops without asking the user: the largest centred area of the requested aspect ratio, turned
 * upright by the EXIF orientation, scaled down to fit the max size and saved as JPEG. Must be
 * declared in the manifest.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent request = getIntent();
        new Thread(() -> {
            Intent result = new Intent();
            int resultCode;
            try {
                Uri output = crop(request);
                // Only the output Uri is returned, while the real uCrop result also carries the
                // crop's aspect ratio, size and offsets.
                result.putExtra(UCrop.EXTRA_OUTPUT_URI, output);
                resultCode = RESULT_OK;
            } catch (Exception | OutOfMemoryError e) {
                Timber.e(e, "crop failed");
                result.putExtra(UCrop.EXTRA_ERROR, e);
                resultCode = UCrop.RESULT_ERROR;
            }
            final int code = resultCode;
            runOnUiThread(() -> {
                setResult(code, result);
                finish();
            });
        }, "UCropActivity").start();
    }

    private Uri crop(Intent request) throws IOException {
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxWidth = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        if (input == null || output == null) {
            throw new IOException("input or output uri missing");
        }
        ContentResolver resolver = getContentResolver();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(input)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + input);
        }
        // Decodes at no less than twice the largest side asked for, to save memory.
        int limit = Math.max(maxWidth, maxHeight) * 2;
        options.inSampleSize = 1;
        while (limit > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= limit) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source;
        try (InputStream in = resolver.openInputStream(input)) {
            source = BitmapFactory.decodeStream(in, null, options);
        }
        if (source == null) {
            throw new IOException("cannot decode " + input);
        }
        int rotation;
        try (InputStream in = resolver.openInputStream(input)) {
            rotation = new ExifInterface(in).getRotationDegrees();
        }

        int width = source.getWidth();
        int height = source.getHeight();
        // Width and height as seen after the rotation.
        boolean turned = rotation == 90 || rotation == 270;
        int seenWidth = turned ? height : width;
        int seenHeight = turned ? width : height;
        int cropWidth = seenWidth;
        int cropHeight = seenHeight;
        if (ratioX > 0 && ratioY > 0) {
            if (seenWidth * ratioY > seenHeight * ratioX) {
                cropWidth = Math.round(seenHeight * ratioX / ratioY);
            } else {
                cropHeight = Math.round(seenWidth * ratioY / ratioX);
            }
        }
        float scale = 1f;
        if (maxWidth > 0 && maxHeight > 0) {
            scale = Math.min(1f, Math.min((float) maxWidth / cropWidth, (float) maxHeight / cropHeight));
        }
        int outWidth = Math.max(1, Math.round(cropWidth * scale));
        int outHeight = Math.max(1, Math.round(cropHeight * scale));

        // Rotates about the source centre, scales, then moves the crop centre to the output centre.
        Matrix matrix = new Matrix();
        matrix.postTranslate(-width / 2f, -height / 2f);
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(outWidth / 2f, outHeight / 2f);
        Bitmap cropped = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();

        try (OutputStream out = resolver.openOutputStream(output)) {
            if (out == null || !cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot write " + output);
            }
        } finally {
            cropped.recycle();
        }
        return output;
    }
}

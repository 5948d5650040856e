/*
 * Loads an image URL with Glide into this view, center-cropped and with rounded corners. The same
 * crop and round chain is applied to static bitmaps and to animated WebP frames, and a rounded
 * placeholder shows while loading and on failure. The corner size defaults to 8dp.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.R;

public class RoundImageView extends AppCompatImageView {

    private static final boolean DEBUG = Debug.isDebugWidget();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    /**
     * Empty: no XML attributes are read.
     */
    private void initFromAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    public void setUrl(String url) {
        setUrl(url, DimenUtil.dp2px(8f));
    }

    public void setUrl(String url, int cornerSizePx) {
        // An empty or null url becomes a null model, which Glide treats as a failed load, so the
        // error drawable is shown.
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        // The crop runs before rounding, so the corners are cut on the cropped bitmap. The
        // WebpDrawable entry repeats that chain for animated WebP.
        RequestOptions requestOptions = new RequestOptions()
                .transform(
                        new CenterCrop(),
                        new RoundedCorners(cornerSizePx))
                .transform(WebpDrawable.class, new WebpDrawableTransformation(
                        new MultiTransformation<>(
                                new CenterCrop(),
                                new RoundedCorners(cornerSizePx))))
                .placeholder(R.drawable.ic_common_rect_corners_8dp_solid_f2f4f5)
                .error(R.drawable.ic_common_rect_corners_8dp_solid_f2f4f5);
        // forceLayout plus waitForLayout make Glide wait for a fresh layout pass before reading
        // the target size instead of using stale dimensions. The requestLayout below schedules
        // that pass.
        forceLayout();
        DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(RoundImageView.this);
        imageViewTarget.waitForLayout();
        Glide.with(getContext())
                .load(uri)
                .apply(requestOptions)
                .into(imageViewTarget);
        requestLayout();
    }
}

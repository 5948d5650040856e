/*
 * Shows the most recently added image on the device as a circular thumbnail with a white ring
 * around it. refresh() queries the media store on an io thread for image rows, newest first, and
 * hands the first usable file path to Glide on the main thread. The pending query is held in
 * mRequestHolder, which is cleared on detach; the view then sets a flag so that attaching again
 * reruns the query and picks up newer media.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.base.Preconditions;
import com.idonans.lang.DisposableHolder;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.IOUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 显示最新一张图片的圆形缩略图
 */
public class MediaThumbPictureView extends AppCompatImageView {

    /**
     * 边框画笔
     */
    private Paint mBorderPaint;
    /**
     * 边框宽度
     */
    private int mBorderSize;
    /**
     * Holds the running query subscription so onDetachedFromWindow can clear it and no result
     * arrives after detach.
     */
    private final DisposableHolder mRequestHolder = new DisposableHolder();

    /**
     * False at construction because the constructor already refreshes; set only by
     * onDetachedFromWindow.
     */
    private boolean mRefreshOnAttach;

    /**
     * One transparent drawable serves as both placeholder and error image, so a missing thumbnail
     * leaves the circle empty instead of showing a default image.
     */
    private Drawable mTransparentDrawable;

    public MediaThumbPictureView(Context context) {
        this(context, null);
    }

    public MediaThumbPictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaThumbPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTransparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr,
                                    int defStyleRes) {

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setDither(true);
        // Stroke width is 2dp in pixels, for example 6px at 3x density; onDraw uses the same value
        // to inset the ring.
        mBorderSize = DimenUtil.dp2px(2.0f);
        mBorderPaint.setStrokeWidth(mBorderSize);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);

        refresh();
    }

    public void refresh() {
        // In RxJava 2, a null result from fromCallable is signalled as a NullPointerException, so
        // when no image is found the error branch runs and calls loadThumb(null).
        mRequestHolder.set(Single.fromCallable(MediaThumbPictureView::queryFirstMediaThumb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::loadThumb, throwable -> {
                    Timber.e(throwable);
                    loadThumb(null);
                }));
    }

    @Nullable
    private static String queryFirstMediaThumb() {
        Cursor cursor = null;
        try {
            cursor = ContextUtil.getContext().getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    allColumns(),
                    MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)},
                    MediaStore.Files.FileColumns.DATE_ADDED + " desc"
            );
            Preconditions.checkNotNull(cursor);
            String path;
            // Rows come sorted by DATE_ADDED descending, so the first row that passes
            // cursorToMediaThumbPath is the newest usable image.
            while (cursor.moveToNext()) {
                path = cursorToMediaThumbPath(cursor);
                if (!TextUtils.isEmpty(path)) {
                    return path;
                }
            }
        } catch (Throwable throwable) {
            Timber.e(throwable);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return null;
    }

    @NonNull
    private static String[] allColumns() {
        // The order here fixes the column indexes that cursorToMediaThumbPath reads: 0 is the file
        // path and 1 is the MIME type.
        return new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE
        };
    }

    @Nullable
    private static String cursorToMediaThumbPath(Cursor cursor) {
        String path = cursor.getString(0);
        String mimeType = cursor.getString(1);
        if (mimeType != null) {
            mimeType = mimeType.trim().toLowerCase();
        }
        if (TextUtils.isEmpty(path)) {
            Timber.v("invalid path:%s", path);
            return null;
        }

        if (TextUtils.isEmpty(mimeType)) {
            Timber.v("invalid mimeType:%s", mimeType);
            return null;
        }

        return path;
    }

    /**
     * A null path gives Glide no model, so the transparent error drawable is shown. CircleCrop is
     * applied before the image reaches this view.
     */
    private void loadThumb(String path) {
        Glide.with(ContextUtil.getContext())
                .load(path)
                .apply(new RequestOptions()
                        .transform(new CircleCrop())
                        .placeholder(mTransparentDrawable)
                        .error(mTransparentDrawable)
                )
                .into(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRefreshOnAttach) {
            mRefreshOnAttach = false;
            refresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mRequestHolder.clear();
        // Marks the view for a fresh query on the next attach, because the newest image may change
        // while it is off screen.
        mRefreshOnAttach = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The transparent placeholder is a non-null drawable too, so the ring is drawn as soon as
        // a load starts, not only after an image arrives.
        if (getDrawable() != null) {
            float cx = getWidth() / 2.0f;
            float cy = getHeight() / 2.0f;
            // The stroke is centred on the circle path, so the radius is inset by half the border
            // to keep the ring inside the view. For example, a 48x40px view with a 6px border
            // gives cx=24, cy=20 and radius 20-3=17, so the outer edge reaches exactly 20.
            float radius = Math.min(cx, cy) - mBorderSize / 2.0f;
            canvas.drawCircle(cx, cy, radius, mBorderPaint);
        }
    }

}

/*
 * Loads an image URL into an image view through Glide, with optional blur and color-filter
 * transformations. A GIF URL in blur mode is handled differently: the file is downloaded on an IO
 * thread and played as an animated GifDrawable. setUrl picks between the two paths. active() and
 * deactive() start and stop the animation, and the mIsActive flag lets a GIF that arrives after
 * active() start on its own. Each setUrl call first disposes the previous pending GIF download.
 */
package com.evnotec.xiaomaiquan.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.bitmap.BlurTransformation;
import com.evnotec.xiaomaiquan.utils.bitmap.ColorFilterTransformation;
import com.evnotec.xiaomaiquan.widget.FixWidthBitmapTransformation;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class WebImageView extends AppCompatImageView {

    /**
     * Selects the blur transformations in the Glide path and, together with mGifEnable, decides
     * whether a GIF URL takes the download-and-play path.
     */
    private boolean mBlur;
    private boolean mGifEnable;
    /**
     * Set by active() and cleared by deactive(). It is read when a downloaded GIF arrives, so
     * playback starts then only if the view was already made active.
     */
    private boolean mIsActive ;
    /**
     * The GIF currently shown, or null after the Glide path has run; active() and deactive() act
     * on it only when it is present.
     */
    private GifDrawable mGifDrawable;
    /**
     * The pending GIF download, disposed at the start of every setUrl call.
     */
    private Disposable mGifDisposable;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlur(boolean mBlur) {
        this.mBlur = mBlur;
    }

    public void setGifEnable(boolean gifEnable) {
        mGifEnable = gifEnable;
    }

    public void setUrl(String url) {
        setUrl(url, false);
    }

    /**
     * When isCenterCrop is true, FixWidthBitmapTransformation is used; when it is false, Glide's
     * CenterCrop is used.
     */
    public void setUrl(String url, boolean isCenterCrop) {
        // Cancel any earlier download first; otherwise its consumer could later set an outdated
        // GIF over this URL's image.
        if (mGifDisposable != null) {
            mGifDisposable.dispose();
        }
        // The GIF path needs all three conditions: a URL ending in "gif", GIF playback enabled and
        // blur on. Every other case, including a null URL, goes through Glide below.
        if (url!= null && url.endsWith("gif") && mGifEnable &&mBlur) {
            KQLog.d("GifDebug", "set Url:" + url);
            // map runs on the IO scheduler because Glide's downloadOnly(...).get() blocks until
            // the file is ready. The result is observed on the main thread so the drawable can be
            // set on the view.
            mGifDisposable = Observable.just(url)
                    .map(new Function<String, File>() {
                            @Override
                            public File apply(String url) throws Exception {

                                File file = Glide.with(getContext())
                                        .load(url).downloadOnly(720, 1080).get();
                                KQLog.d("GifDebug", "download file:" + file);
                                return file;
                            }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) throws Exception {
                            // A null or missing file leaves the current drawable untouched and
                            // only logs a message.
                            if (file != null && file.exists()) {
                                mGifDrawable = new GifDrawable(file);
                                setImageDrawable(mGifDrawable);
                                if (mIsActive) {
                                    // Uses the same loop count and start call as active(), so a
                                    // GIF that arrives while the view is active plays as if
                                    // active() had just run.
                                    mGifDrawable.setLoopCount(1316);
                                    mGifDrawable.start();
                                }
                                KQLog.d("GifDebug", "GifDrawable start");
                            }else {
                                KQLog.d("GifDebug", "File not exists?");
                            }
                        }
                    });

        }else {
            // Clearing the reference keeps active() and deactive() from acting on an animation
            // that is no longer shown.
            mGifDrawable = null;
            RequestBuilder requestBuilder = Glide.with(getContext()).load(url);

            // This base transformation applies to static bitmaps. Animated WebP needs its own
            // WebpDrawableTransformation wrapper, which is added in the branches below.
            Transformation CenterCrop = isCenterCrop ? new FixWidthBitmapTransformation() : new CenterCrop();
            requestBuilder.optionalTransform(CenterCrop);

            // In blur mode the bitmap chain is crop, then blur, then color filter. The animated
            // WebP chain leaves out the crop and applies only blur and filter.
            if (mBlur) {
                requestBuilder.optionalTransform(new MultiTransformation<Bitmap>(CenterCrop,
                        new BlurTransformation(25, 5), new ColorFilterTransformation(0x80000000)));

                requestBuilder.optionalTransform(WebpDrawable.class,
                        new WebpDrawableTransformation(
                                new MultiTransformation<Bitmap>(
                                        new BlurTransformation(25, 5),
                                        new ColorFilterTransformation(0x80000000))));
            } else {
                // A fresh instance of the same crop choice is wrapped for animated WebP frames.
                // The cast requires the chosen class to be a BitmapTransformation.
                CenterCrop = isCenterCrop ? new FixWidthBitmapTransformation() : new CenterCrop();
                requestBuilder.optionalTransform(WebpDrawable.class,
                        new WebpDrawableTransformation((BitmapTransformation) CenterCrop));

            }
            requestBuilder.into(this);
        }
    }

    /**
     * Marks the view active and, if a GIF is already loaded, starts its playback. A GIF that
     * finishes loading later is started in the download consumer instead.
     */
    public void active() {
        mIsActive = true;
        if (mGifDrawable != null) {
            mGifDrawable.setLoopCount(1316);
            mGifDrawable.start();
        }
    }

    /**
     * Stops playback but keeps the drawable, so a later active() can start it again.
     */
    public void deactive() {
        mIsActive = false;
        if (mGifDrawable != null) {
            mGifDrawable.stop();
        }
    }
}

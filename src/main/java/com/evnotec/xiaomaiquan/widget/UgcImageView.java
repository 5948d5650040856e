/*
 * Loads the preview image of a UGC item with Glide and draws a fixed border drawable over it.
 * setUgcInfo picks the image URI and the crop style from the item's type. Type 4 uses the video's
 * gif, or its thumb if there is no gif. Type 2 uses the first entry of images, falling back to the
 * video gif or thumb. Type 3 and every other type use bgImage's url, then its thumb. Every load
 * also rounds the corners by 4 dp.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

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
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;

public class UgcImageView extends AppCompatImageView {

	private static final boolean DEBUG = Debug.isDebugWidget();

	private Drawable mBorderDrawable;
	/**
	 * Reused on each draw so onDraw does not allocate a new Rect per frame.
	 */
	private Rect mTmpArea = new Rect();

	public UgcImageView(Context context) {
		this(context, null);
	}

	public UgcImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UgcImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFromAttributes(context, attrs, defStyleAttr, 0);
	}

	private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		mBorderDrawable = context.getDrawable(R.drawable.ic_common_rect_corners_4dp_stroke_2dp_black);
	}

	public void setUgcInfo(UgcInfo ugcInfo) {
		RequestOptions options = null;

		Uri uri = null;
		if (ugcInfo != null) {
			if (ugcInfo.type == 4) {
				if (ugcInfo.video != null) {
					if (ugcInfo.video.gif != null) {
						uri = Uri.parse(ugcInfo.video.gif);
					} else if (ugcInfo.video.thumb != null) {
						uri = Uri.parse(ugcInfo.video.thumb);
					}
				}

				// Each transform is given twice: the first applies to still bitmaps, and the
				// WebpDrawable one applies the same crop and corners to every frame of an animated
				// WebP.
				options = new RequestOptions()
						.transform(new CenterCrop(), new RoundedCorners(DimenUtil.dp2px(4)))
						.transform(WebpDrawable.class, new WebpDrawableTransformation(
								new MultiTransformation<>(
										new CenterCrop(),
										new RoundedCorners(DimenUtil.dp2px(4))
								)
						))
						.placeholder(R.drawable.ic_common_rect_corners_4dp_fill_f2f4f5)
						.error(R.drawable.ic_common_rect_corners_4dp_fill_f2f4f5);
			}
			else if (ugcInfo.type == 3) {
				if (ugcInfo.bgImage != null) {
					if (ugcInfo.bgImage.url != null) {
						uri = Uri.parse(ugcInfo.bgImage.url);
					} else if (ugcInfo.bgImage.thumb != null) {
						uri = Uri.parse(ugcInfo.bgImage.thumb);
					}
				}

				// FixWidthBitmapTransformation replaces CenterCrop for background images; type 3
				// and the final else branch build identical options.
				options = new RequestOptions()
						.transform(new FixWidthBitmapTransformation(), new RoundedCorners(DimenUtil.dp2px(4)))
						.transform(WebpDrawable.class, new WebpDrawableTransformation(
								new MultiTransformation<>(
										new FixWidthBitmapTransformation(),
										new RoundedCorners(DimenUtil.dp2px(4))
								)
						))
						.placeholder(R.drawable.ic_common_rect_corners_4dp_fill_f2f4f5)
						.error(R.drawable.ic_common_rect_corners_4dp_fill_f2f4f5);
			} else if (ugcInfo.type == 2) {
				if (ugcInfo.images != null && !ugcInfo.images.isEmpty()) {
					String u = ugcInfo.images.get(0);
					if (u != null) {
						uri = Uri.parse(u);
					}
				}

				// Fallback example: if images is null, empty, or its first entry is null, and
				// video.gif is set, the gif URI is loaded instead.
				if (uri == null) {
					if (ugcInfo.video != null) {
						if (ugcInfo.video.gif != null) {
							uri = Uri.parse(ugcInfo.video.gif);
						} else if (ugcInfo.video.thumb != null) {
							uri = Uri.parse(ugcInfo.video.thumb);
						}
					}
				}

				options = new RequestOptions()
						.transform(new CenterCrop(), new RoundedCorners(DimenUtil.dp2px(4)))
						.transform(WebpDrawable.class, new WebpDrawableTransformation(
								new MultiTransformation<>(
										new CenterCrop(),
										new RoundedCorners(DimenUtil.dp2px(4))
								)
						))
						.placeholder(R.drawable.ic_common_rect_corners_4dp_fill_f2f4f5)
						.error(R.drawable.ic_common_rect_corners_4dp_fill_f2f4f5);
			} else {
				if (ugcInfo.bgImage != null) {
					if (ugcInfo.bgImage.url != null) {
						uri = Uri.parse(ugcInfo.bgImage.url);
					} else if (ugcInfo.bgImage.thumb != null) {
						uri = Uri.parse(ugcInfo.bgImage.thumb);
					}
				}

				options = new RequestOptions()
						.transform(new FixWidthBitmapTransformation(), new RoundedCorners(DimenUtil.dp2px(4)))
						.transform(WebpDrawable.class, new WebpDrawableTransformation(
								new MultiTransformation<>(
										new FixWidthBitmapTransformation(),
										new RoundedCorners(DimenUtil.dp2px(4))
								)
						))
						.placeholder(R.drawable.ic_common_rect_corners_4dp_fill_f2f4f5)
						.error(R.drawable.ic_common_rect_corners_4dp_fill_f2f4f5);
			}
		}
		// A null item leaves uri null and options empty, so Glide is asked to load null with no
		// placeholder or crop.
		if (options == null) {
			options = new RequestOptions();
		}

		// forceLayout plus waitForLayout make the target wait for the next layout pass before it
		// reads the view's size, so the crop and corner transforms get the size the view will
		// actually have.
		forceLayout();

		DrawableImageViewTarget target = new DrawableImageViewTarget(this);
		target.waitForLayout();
		Glide.with(getContext())
				.load(uri)
				.apply(options)
				.into(target);
		// Requests the layout pass that the target is waiting for.
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mTmpArea.set(0, 0, getWidth(), getHeight());
		super.onDraw(canvas);
		// The border takes the full view bounds and is drawn after super, so it sits on top of the
		// loaded image.
		mBorderDrawable.setBounds(mTmpArea);
		mBorderDrawable.draw(canvas);
	}
}

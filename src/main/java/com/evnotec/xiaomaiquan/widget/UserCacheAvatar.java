/*
 * Shows a user's avatar cropped to a circle, with an optional ring drawn around it. The base class
 * supplies the cached user info, and onUserCacheUpdate turns it into a Glide load of the avatar
 * URL. The ring's visibility and colour can be changed at any time, and each setter redraws only
 * when its value actually changes.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;

public class UserCacheAvatar extends UserCacheDynamicImageView {

	private boolean mShowBorder = true;
	private int mBorderColor = Color.WHITE;
	private Paint mBorderPaint;
	/**
	 * Ring stroke width in pixels, equal to 2 dp. onDraw also uses it to pull the circle inward.
	 */
	private int mBorderSize;

	@Nullable
	private CacheUserInfo mUserInfo;

	public UserCacheAvatar(Context context) {
		this(context, null);
	}

	public UserCacheAvatar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserCacheAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFromAttributes(context, attrs, defStyleAttr, 0);
	}

	private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		mBorderPaint = new Paint();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setDither(true);

		mBorderSize = DimenUtil.dp2px(2);
		mBorderPaint.setStrokeWidth(mBorderSize);
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setShowBorder(boolean showBorder) {
		if (mShowBorder != showBorder) {
			mShowBorder = showBorder;
			postInvalidate();
		}
	}

	public void setBorderColor(boolean whiteOrBlack) {
		// true: white, false: black.
		setBorderColor(whiteOrBlack ? Color.WHITE : Color.BLACK);
	}

	public void setBorderColor(int borderColor) {
		if (this.mBorderColor != borderColor) {
			this.mBorderColor = borderColor;
			postInvalidate();
		}
	}

	@Override
	protected void onUserCacheUpdate(@Nullable CacheUserInfo cacheUserInfo) {
		// A null user, as the base class sends when the target changes, loads a null URL, which
		// shows the guest icon placeholder.
		mUserInfo = cacheUserInfo;
		final String avatar;
		if (mUserInfo == null) {
			avatar = null;
		} else {
			avatar = mUserInfo.avatar;
		}

		loadAvatar(avatar);

		invalidate();
	}

	private void loadAvatar(String avatar) {
		// The same CircleCrop is given for plain bitmaps and, through the WebP transformation, for
		// each animated WebP frame, so both kinds come out round.
		Glide.with(ContextUtil.getContext())
				.load(avatar)
				.apply(new RequestOptions()
						.transform(new CircleCrop())
						.transform(WebpDrawable.class, new WebpDrawableTransformation(new CircleCrop()))
						.placeholder(R.mipmap.guest_icon)
						.error(R.mipmap.guest_icon)
				)
				.into(this);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		float cX = getWidth() / 2f;
		float cY = getHeight() / 2f;
		// The radius comes from the shorter side so the ring fits a non-square view.
		float cR = Math.min(cX, cY);

		super.onDraw(canvas);
		if (mShowBorder) {
			mBorderPaint.setColor(mBorderColor);
			// Subtracting half the stroke keeps the whole stroke inside the view. For example, on
			// a 100×80 view with a 4 px stroke, cR is 40, the circle radius is 38, and the stroke
			// spans 36 to 40.
			canvas.drawCircle(cX, cY, cR - mBorderSize / 2f, mBorderPaint);
		}
	}

}

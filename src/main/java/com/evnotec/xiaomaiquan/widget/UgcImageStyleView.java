/*
 * Stacks a UGC preview image that fills the frame with a small type badge in its bottom-start
 * corner. setUgcInfo passes the same item to both children.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.widget.ugc.UgcTypeView;

public class UgcImageStyleView extends FrameLayout {

	private UgcImageView mUgcImageView;
	private UgcTypeView mUgcTypeView;

	public UgcImageStyleView(Context context) {
		this(context, null);
	}

	public UgcImageStyleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UgcImageStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFromAttributes(context, attrs, defStyleAttr, 0);
	}

	private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		mUgcImageView = new UgcImageView(context);
		addView(mUgcImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mUgcTypeView = new UgcTypeView(context);
		// The badge is a fixed 60 by 30 dp, inset 5 dp from the start and bottom edges.
		LayoutParams lp = new LayoutParams(DimenUtil.dp2px(60), DimenUtil.dp2px(30));
		lp.gravity = Gravity.BOTTOM | Gravity.START;
		// Using the start margin rather than the left margin keeps the badge on the leading side
		// when the layout runs right-to-left.
		lp.setMarginStart(DimenUtil.dp2px(5));
		lp.bottomMargin = DimenUtil.dp2px(5);
		addView(mUgcTypeView, lp);
	}

	public void setUgcInfo(UgcInfo ugcInfo) {
		mUgcImageView.setUgcInfo(ugcInfo);

		final int ugcType;
		if (ugcInfo != null) {
			ugcType = ugcInfo.type;
		} else {
			// A null item sends -1 to the badge, so it is still reset rather than left showing the
			// previous item's type.
			ugcType = -1;
		}
		mUgcTypeView.setUgcType(ugcType);
	}

}

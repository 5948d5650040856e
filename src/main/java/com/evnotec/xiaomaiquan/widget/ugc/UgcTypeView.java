/*
 * Draws a small rounded badge with an icon and a one-line label naming a post's type. The
 * constructor builds a single centered text view and renders the initial type. setUgcType stores a
 * new code and re-renders through updateType, which maps the code to an icon and a label.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.R;

public class UgcTypeView extends FrameLayout {

    private AppCompatTextView mText;

    /**
     * Starts at -1, which is not 1, 2 or 3, so the badge shows the video icon and label until
     * another type is set.
     */
    private int mUgcType = -1;

    public UgcTypeView(@NonNull Context context) {
        this(context, null);
    }

    public UgcTypeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Passes 0 as defStyleRes; this class has no four-argument constructor.
     */
    public UgcTypeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setBackgroundResource(R.drawable.ic_common_rect_corners_4dp_stroke_1dp_alpha30cffffff_fill_alpha60c272727);
        mText = new AppCompatTextView(context);
        mText.setIncludeFontPadding(false);
        mText.setMaxLines(1);
        mText.setSingleLine(true);
        mText.setGravity(Gravity.CENTER_VERTICAL);
        mText.setCompoundDrawablePadding(DimenUtil.dp2px(3));
        mText.setTextColor(0xffffffff);
        // Size 12 is in sp, the unit TextView.setTextSize(float) uses; the color is opaque white
        // in ARGB.
        mText.setTextSize(12);

        // The default params are changed to wrap_content in both directions with centered gravity,
        // so the label sits in the middle of the badge.
        LayoutParams lp = generateDefaultLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        mText.setLayoutParams(lp);

        addView(mText);

        updateType();
    }

    @UiThread
    public void setUgcType(int ugcType) {
        // A repeated value does no work; for example setUgcType(2) twice sets the image icon and
        // label once.
        if (mUgcType != ugcType) {
            mUgcType = ugcType;
            updateType();
        }
    }

    private void updateType() {
        @DrawableRes int typeIconRes;
        String typeText;
        // 1: text, 2: image, 3: voice, anything else shows as video
        switch (mUgcType) {
            case 1:
                typeIconRes = R.mipmap.ic_ugc_type_text_tiny;
                typeText = "文字";
                break;
            case 2:
                typeIconRes = R.mipmap.ic_ugc_type_image_tiny;
                typeText = "照片";
                break;
            case 3:
                typeIconRes = R.mipmap.ic_ugc_type_voice_tiny;
                typeText = "声音";
                break;
            default:
                typeIconRes = R.mipmap.ic_ugc_type_video_tiny;
                typeText = "视频";
                break;
        }
        // The icon goes at the start edge, so it moves to the right side in right-to-left layouts.
        mText.setCompoundDrawablesRelativeWithIntrinsicBounds(typeIconRes, 0, 0, 0);
        mText.setText(typeText);
    }

}

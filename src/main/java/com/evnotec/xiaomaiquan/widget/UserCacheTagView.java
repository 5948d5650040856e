/*
 * Shows a cached user's profile as a row of pill tags inside a FlexboxLayout that is inflated
 * once, at construction. Each cache update and each change of wrap mode clears the container and
 * rebuilds the tags in a fixed order: age with a gender icon, star sign, college name, then
 * height. The last user passed in is kept, so setWrap can rebuild without waiting for a new
 * update. The wrap mode decides whether the college tag gets a width cap.
 */
package com.evnotec.xiaomaiquan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.utils.DateUtils;

import java.util.Date;

public class UserCacheTagView extends UserCacheDynamicFrameLayout {

    private LayoutInflater mInflater;
    private FlexboxLayout mTagContainer;

    /**
     * Gap between the gender icon and the age text: 3dp, converted to pixels once.
     */
    private int mGenderDrawablePadding;

    /**
     * No real limit: setMaxWidth with this value lets a tag grow as wide as its text.
     */
    private final int GENERAL_MAX_WIDTH = Integer.MAX_VALUE;
    /**
     * Width cap for the college tag while the row wraps. It is final, so it is assigned once in
     * the constructor after converting 110dp to pixels.
     */
    private final int DEFAULT_SPECIAL_MAX_WIDTH;
    private int mSpecialMaxWidth;

    public UserCacheTagView(Context context) {
        this(context, null);
    }

    public UserCacheTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserCacheTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public UserCacheTagView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mGenderDrawablePadding = DimenUtil.dp2px(3);
        DEFAULT_SPECIAL_MAX_WIDTH = DimenUtil.dp2px(110);
        mSpecialMaxWidth = DEFAULT_SPECIAL_MAX_WIDTH;
        initFromAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mInflater = LayoutInflater.from(context);

        // The parent is given but not attached, so the layout params come from this frame; the
        // content is then added explicitly. Tags go into the flex box inside it.
        View content = mInflater.inflate(R.layout.widget_user_cache_tag_view, this, false);
        mTagContainer = content.findViewById(R.id.flex_box);
        addView(content);
    }

    public void setWrap(boolean wrap) {
        setWrap(wrap, DEFAULT_SPECIAL_MAX_WIDTH);
    }

    /**
     * The cap is stored first because rebuildAllTags reads it; the rebuild then applies the new
     * cap and wrap mode to the tags on screen. Before any cache update the remembered user is
     * null, and the rebuild only clears the container.
     */
    public void setWrap(boolean wrap, int specialMaxWidth) {
        this.mSpecialMaxWidth = specialMaxWidth;
        mTagContainer.setFlexWrap(wrap ? FlexWrap.WRAP : FlexWrap.NOWRAP);
        rebuildAllTags(mLastBuildCacheUserInfo);
    }

    @Nullable
    private CacheUserInfo mLastBuildCacheUserInfo;

    @Override
    protected void onUserCacheUpdate(@Nullable CacheUserInfo cacheUserInfo) {
        rebuildAllTags(cacheUserInfo);
    }

    /**
     * All views are removed before the null check, so a null user leaves the container empty
     * rather than keeping the previous user's tags.
     */
    private void rebuildAllTags(CacheUserInfo cacheUserInfo) {
        mLastBuildCacheUserInfo = cacheUserInfo;
        mTagContainer.removeAllViews();
        if (cacheUserInfo == null) {
            return;
        }

        //年龄
        if (cacheUserInfo.birthday > 0) {
            // birthday is read as epoch milliseconds. A value of 0 or less means unset and skips
            // both the age tag and the star-sign tag, since both are derived from this one Date.
            Date birthday = new Date(cacheUserInfo.birthday);
            mTagContainer.addView(inflateWithTextAndGender(mInflater, mTagContainer, String.valueOf(DateUtils.getAge(birthday)), cacheUserInfo.gender, false, GENERAL_MAX_WIDTH));

            mTagContainer.addView(inflateWithText(mInflater, mTagContainer, String.valueOf(DateUtils.getAstro(birthday)), cacheUserInfo.gender, false, GENERAL_MAX_WIDTH));
        }

        if (!TextUtils.isEmpty(cacheUserInfo.collegeName)) {
            // The cap applies only when the row can wrap. In NOWRAP mode the tag stays uncapped
            // and relies on flex shrink (passed as true below) to give up space on a crowded row.
            int maxWidth = mTagContainer.getFlexWrap() != FlexWrap.NOWRAP ? mSpecialMaxWidth : GENERAL_MAX_WIDTH;
            mTagContainer.addView(inflateWithText(mInflater, mTagContainer, cacheUserInfo.collegeName, cacheUserInfo.gender, true, maxWidth));
        }

        //身高
        if (cacheUserInfo.height > 0) {
            // Height appears as a whole number with a cm suffix, e.g. 175 becomes 175cm; 0 or less
            // counts as unset and adds no tag.
            mTagContainer.addView(inflateWithText(mInflater, mTagContainer, cacheUserInfo.height + "cm", cacheUserInfo.gender, false, GENERAL_MAX_WIDTH));
        }
    }

    @NonNull
    private View inflateWithTextAndGender(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull String text, int gender, boolean supportFlexShrink, int maxWith) {
        View view;
        int iconResId;
        // Gender 1 selects the green layout and the male icon; every other value uses the red
        // layout and the female icon, the same colour rule as inflateWithText.
        if (gender == 1) {
            view = inflater.inflate(R.layout.widget_user_cache_tag_view_item_green, parent, false);
            iconResId = R.mipmap.ic_user_tag_male_white_small;
        } else {
            view = inflater.inflate(R.layout.widget_user_cache_tag_view_item_red, parent, false);
            iconResId = R.mipmap.ic_user_tag_female_white_small;
        }

        TextView textView = view.findViewById(R.id.text_1);
        textView.setMaxWidth(maxWith);
        textView.setText(text);
        textView.setCompoundDrawablePadding(mGenderDrawablePadding);
        // The icon sits at the start of the text at its intrinsic size, separated from the text by
        // mGenderDrawablePadding.
        textView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        // The cast holds because the inflater was given the FlexboxLayout as parent, which makes
        // it create FlexboxLayout.LayoutParams for the item's root. Shrink 1 lets the tag narrow
        // when the row overflows; 0 keeps it at full width.
        FlexboxLayout.LayoutParams lp = (FlexboxLayout.LayoutParams) view.getLayoutParams();
        lp.setFlexShrink(supportFlexShrink ? 1 : 0);
        return view;
    }

    /**
     * Uses the same item layouts and the same colour rule as inflateWithTextAndGender, but adds no
     * gender icon.
     */
    @NonNull
    private View inflateWithText(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull String text, int gender, boolean supportFlexShrink, int maxWidth) {
        View view;
        if (gender == 1) {
            view = inflater.inflate(R.layout.widget_user_cache_tag_view_item_green, parent, false);
        } else {
            view = inflater.inflate(R.layout.widget_user_cache_tag_view_item_red, parent, false);
        }

        TextView textView = view.findViewById(R.id.text_1);
        textView.setMaxWidth(maxWidth);
        textView.setText(text);
        FlexboxLayout.LayoutParams lp = (FlexboxLayout.LayoutParams) view.getLayoutParams();
        lp.setFlexShrink(supportFlexShrink ? 1 : 0);
        return view;
    }

}

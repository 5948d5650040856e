/*
 * Binds a UserInfo into a grid cell showing a date label, a rounded avatar, the cached name and
 * tag widgets, and a count line. The date label depends on neighbouring adapter items.
 * updateTimeView formats this item's time with buildFormatTime and compares it with the items one
 * and two positions earlier, found by findPreUserInfo and findPre2UserInfo. From that it decides
 * whether the label is visible, hidden but keeping its space, or removed. The avatar loads through
 * Glide with a layout-aware target, so a recycled cell measures its size afresh.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.utils.FormatUtil;
import com.evnotec.xiaomaiquan.utils.TimeGuessUtil;
import com.evnotec.xiaomaiquan.widget.UserCacheNameText;
import com.evnotec.xiaomaiquan.widget.UserCacheTagView;

public class LikeMeGridUserItemProvider extends BaseUnionTypeItemProvider<UserInfo> {

    /**
     * Pixel size for the day-of-month digits in the date label, converted once from 26sp when the
     * provider is built.
     */
    private final int mTimePrefixTextSize = DimenUtil.sp2px(26);

    public LikeMeGridUserItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        return 46;
    }

    @Override
    public int layout() {
        return R.layout.union_type_like_me_grid_user_item;
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject dataObject, DataObject<UserInfo> unionTypeDataObject) {
        Viewer viewer = new Viewer(holder);
        UserInfo userInfo = unionTypeDataObject.object;

        updateTimeView(viewer, holder, dataObject, unionTypeDataObject);
        updateAvatarView(viewer, holder, dataObject, unionTypeDataObject);

        // One CacheUserInfo built from this UserInfo is shared by the name text and the tag view.
        CacheUserInfo cacheUserInfo = CacheUserInfo.valueOf(userInfo);
        viewer.mUserCacheNameText.setExternalTargetUser(cacheUserInfo);
        viewer.mUserCacheTagView.setWrap(true, Integer.MAX_VALUE);
        viewer.mUserCacheTagView.setExternalTargetUser(cacheUserInfo);

        // The count line is a four-character prefix, the niceNum value, then a one-character
        // suffix. For niceNum 12 the text has length 7: the colour span covers indices 4 to 7 (the
        // number and the suffix) and the size span covers 4 to 6 (the number only). Each span is
        // set only when its range is non-empty.
        SpannableString spannable = new SpannableString("喜欢了我" + userInfo.niceNum + "次");
        int length;
        length = spannable.length();
        if (4 < length) {
            spannable.setSpan(new ForegroundColorSpan(0xFFFE486C), 4, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        length = spannable.length() - 1;
        if (length > 4) {
            spannable.setSpan(new AbsoluteSizeSpan(DimenUtil.sp2px(16)), 4, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        viewer.mLikeMeText.setText(spannable);
    }

    /**
     * Loads the avatar URL, or a null model when avatar is null, centre-cropped with 6dp rounded
     * corners. Placeholder and error use the same rounded drawable, so a missing or failing avatar
     * looks like the loading state.
     */
    private void updateAvatarView(Viewer viewer, BaseViewHolder holder, UnionTypeDataObject dataObject, DataObject<UserInfo> unionTypeDataObject) {
        UserInfo userInfo = unionTypeDataObject.object;
        Uri uri = userInfo.avatar != null ? Uri.parse(userInfo.avatar) : null;

        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(DimenUtil.dp2px(6)))
                .placeholder(R.drawable.ic_common_rect_corners_6dp_fill_f2f4f5)
                .error(R.drawable.ic_common_rect_corners_6dp_fill_f2f4f5);

        // forceLayout marks the view as needing layout, and waitForLayout makes Glide wait for
        // that layout pass before reading the target size instead of reusing the dimensions a
        // recycled cell already had.
        viewer.mBgAvatar.forceLayout();
        DrawableImageViewTarget target = new DrawableImageViewTarget(viewer.mBgAvatar);
        target.waitForLayout();

        Glide.with(viewer.mBgAvatar)
                .load(uri)
                .apply(options)
                .into(target);

        // Schedules the layout pass that the waiting target needs before Glide can start the
        // request.
        viewer.mBgAvatar.requestLayout();
    }

    /**
     * Sets the date label and picks its visibility from the labels of the two items before it. If
     * there is no previous UserInfo, or its label differs, the label is VISIBLE. If it matches but
     * the item two back differs or is absent, the label is INVISIBLE and keeps its space. If all
     * three match, the label is GONE. For a run of same-date items, the first shows, the second is
     * INVISIBLE and later ones are GONE.
     */
    private void updateTimeView(Viewer viewer, BaseViewHolder holder, UnionTypeDataObject dataObject, DataObject<UserInfo> unionTypeDataObject) {
        UserInfo preUserInfo = findPreUserInfo(viewer, holder, dataObject, unionTypeDataObject);

        CharSequence preFormatTime = null;
        if (preUserInfo != null) {
            preFormatTime = buildFormatTime(preUserInfo);
        }

        UserInfo userInfo = unionTypeDataObject.object;
        CharSequence formatTime = buildFormatTime(userInfo);
        viewer.mTime.setText(formatTime);

        // TextUtils.equals compares the characters of the two builders and ignores their size
        // spans, so equal dates match even though each call builds a new object.
        if (TextUtils.equals(preFormatTime, formatTime)) {
            UserInfo pre2UserInfo = findPre2UserInfo(viewer, holder, dataObject, unionTypeDataObject);
            CharSequence pre2FormatTime = pre2UserInfo != null ? buildFormatTime(pre2UserInfo) : null;
            if (TextUtils.equals(preFormatTime, pre2FormatTime)) {
                ViewUtil.setVisibilityIfChanged(viewer.mTime, View.GONE);
            } else {
                ViewUtil.setVisibilityIfChanged(viewer.mTime, View.INVISIBLE);
            }
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mTime, View.VISIBLE);
        }
    }

    /**
     * Returns the UserInfo held two adapter positions before this holder. It returns null when the
     * position is below 2, or when that item is not a UnionTypeDataObject whose data object holds
     * a UserInfo.
     */
    @Nullable
    private UserInfo findPre2UserInfo(Viewer viewer, BaseViewHolder holder, UnionTypeDataObject dataObject, DataObject<UserInfo> unionTypeDataObject) {
        int clickPosition = adapter.getClickPosition(holder);
        if (clickPosition > 1) {
            Object preAdapterItem = adapter.getItem(clickPosition - 2);
            if (preAdapterItem instanceof UnionTypeDataObject) {
                UnionTypeDataObject preUnionTypeDataObject = (UnionTypeDataObject) preAdapterItem;
                if (preUnionTypeDataObject.dataObject != null) {
                    if (preUnionTypeDataObject.dataObject.object instanceof UserInfo) {
                        return (UserInfo) preUnionTypeDataObject.dataObject.object;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as findPre2UserInfo but one position back; position 0 has no predecessor and
     * yields null.
     */
    @Nullable
    private UserInfo findPreUserInfo(Viewer viewer, BaseViewHolder holder, UnionTypeDataObject dataObject, DataObject<UserInfo> unionTypeDataObject) {
        int clickPosition = adapter.getClickPosition(holder);
        if (clickPosition > 0) {
            Object preAdapterItem = adapter.getItem(clickPosition - 1);
            if (preAdapterItem instanceof UnionTypeDataObject) {
                UnionTypeDataObject preUnionTypeDataObject = (UnionTypeDataObject) preAdapterItem;
                if (preUnionTypeDataObject.dataObject != null) {
                    if (preUnionTypeDataObject.dataObject.object instanceof UserInfo) {
                        return (UserInfo) preUnionTypeDataObject.dataObject.object;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the date label from niceTime: the day of month in the larger prefix size, a slash,
     * getTargetMonth() plus one, and a month suffix. When isSameYear is false, a line break, the
     * year and a year suffix follow. For day 5 and a target month of 2 in the same year, the text
     * is 5/3 followed by the month suffix.
     */
    private CharSequence buildFormatTime(UserInfo userInfo) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        FormatUtil.TimeDistance timeDistance = FormatUtil.parseTimeDistance(TimeGuessUtil.guessTimeAsMs(userInfo.niceTime));
        if (!timeDistance.isSameYear()) {
            SpannableString dayOfMonth = new SpannableString(String.valueOf(timeDistance.getTargetDayOfMonth()));
            dayOfMonth.setSpan(new AbsoluteSizeSpan(mTimePrefixTextSize), 0, dayOfMonth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(dayOfMonth);

            builder.append("/");
            builder.append(String.valueOf(timeDistance.getTargetMonth() + 1));

            builder.append("月\n");
            builder.append(String.valueOf(timeDistance.getTargetYear()));
            builder.append("年");
        } else {
            SpannableString dayOfMonth = new SpannableString(String.valueOf(timeDistance.getTargetDayOfMonth()));
            dayOfMonth.setSpan(new AbsoluteSizeSpan(mTimePrefixTextSize), 0, dayOfMonth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(dayOfMonth);

            builder.append("/");
            builder.append(String.valueOf(timeDistance.getTargetMonth() + 1));

            builder.append("月");
        }
        return builder;
    }

    private class Viewer {
        private TextView mTime;
        private ImageView mBgAvatar;
        private TextView mLikeMeText;
        private UserCacheTagView mUserCacheTagView;
        private UserCacheNameText mUserCacheNameText;

        private Viewer(BaseViewHolder holder) {
            mTime = holder.getView(R.id.time);
            mBgAvatar = holder.getView(R.id.bg_avatar);
            mLikeMeText = holder.getView(R.id.like_me_text);
            mUserCacheTagView = holder.getView(R.id.user_tag);
            mUserCacheNameText = holder.getView(R.id.user_name);
        }
    }
}

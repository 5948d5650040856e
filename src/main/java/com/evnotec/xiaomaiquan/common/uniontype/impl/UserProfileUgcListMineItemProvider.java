/*
 * Binds one of the profile owner's own posts in a timeline list: its text, its media through
 * UgcImageStyleView, a time label and a review-status cover. The time label is built from a time
 * guessed from the post id. It is blanked when the adapter item just above formats to the same
 * label, so a run of equal labels shows only once. Clicking the text or media asks the hosting
 * UserProfileActivity to show a preview starting at this row. Whether the cover shows depends on
 * the post's checkStatus and on a UserInfo passed as the DataObject's first extra object.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.moudle.userprofile.UserProfileActivity;
import com.evnotec.xiaomaiquan.utils.FormatUtil;
import com.evnotec.xiaomaiquan.utils.TimeGuessUtil;
import com.evnotec.xiaomaiquan.widget.UgcImageStyleView;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

public class UserProfileUgcListMineItemProvider extends BaseUnionTypeItemProvider<UgcInfo> {

    /**
     * Pads the day of month to two digits, so 5 becomes "05". One instance is shared by all
     * providers.
     */
    private final static DecimalFormat sDecimalFormat = new DecimalFormat("00");

    /**
     * Pixel size converted from 26sp. It is applied only to the leading number of each time label,
     * so the number stands out from the unit text after it.
     */
    private final int mTimePrefixTextSize = DimenUtil.sp2px(26);

    public UserProfileUgcListMineItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper,
                                    UnionTypeDataObject unionTypeDataObject,
                                    DataObject<UgcInfo> dataObject) {
        Viewer viewer = new Viewer(helper);
        UgcInfo ugcInfo = dataObject.object;
        // May be null when no UserInfo extra is attached. A null user matches neither review case,
        // so the cover stays hidden.
        UserInfo userInfo = dataObject.getExtObjectObject1(null);

        viewer.mTitle.setText(ugcInfo.content);
        // Empty or null content hides the title so it takes no space. The text is still set first,
        // so a recycled view never keeps an old post's content.
        if (TextUtils.isEmpty(ugcInfo.content)) {
            ViewUtil.setVisibilityIfChanged(viewer.mTitle, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mTitle, View.VISIBLE);
        }

        viewer.mImage.setUgcInfo(ugcInfo);
        updateTimeView(viewer, helper, unionTypeDataObject, dataObject);

        // The listener reads the position from helper at click time rather than capturing it here,
        // so it follows any row shifts since binding.
        View.OnClickListener onclickListener = v -> showPreview(viewer, helper, unionTypeDataObject, dataObject);
        ViewUtil.onClick(viewer.mTitle, onclickListener);
        ViewUtil.onClick(viewer.mImage, onclickListener);

        // 审核中或审核未通过时显示遮罩
        if (ugcInfo.checkStatus == 1 && userInfo != null && userInfo.checkedUgc == 0) {
            ViewUtil.setVisibilityIfChanged(viewer.mImageCover, View.VISIBLE);
            viewer.mImageCoverText.setText("等待审核结果");
        } else if (ugcInfo.checkStatus == 3 && userInfo != null	&& userInfo.checkedUgc == 0) {
            ViewUtil.setVisibilityIfChanged(viewer.mImageCover, View.VISIBLE);
            viewer.mImageCoverText.setText("审核未通过");
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mImageCover, View.GONE);
            viewer.mImageCoverText.setText(null);
        }

    }

    private void showPreview(Viewer viewer,
                             BaseViewHolder helper,
                             UnionTypeDataObject unionTypeDataObject,
                             DataObject<UgcInfo> dataObject) {
        // A host that is not a UserProfileActivity, including a null activity, makes the click a
        // no-op.
        Activity activity = this.adapter.host.getActivity();
        if (!(activity instanceof UserProfileActivity)) {
            return;
        }
        ((UserProfileActivity) activity).replaceShowUgcListPreviewFragment(helper.getLayoutPosition(), dataObject.object);
    }

    /**
     * Compares this post's label with the label of the item directly above and leaves the time
     * view empty when they match. For example, when two adjacent posts both format to "05/3月",
     * only the upper row shows it. TextUtils.equals compares characters, so the size spans do not
     * affect the match. With no previous post the current label is shown, and buildFormatTime
     * never returns it empty.
     */
    private void updateTimeView(Viewer viewer,
                                BaseViewHolder helper,
                                UnionTypeDataObject unionTypeDataObject,
                                DataObject<UgcInfo> dataObject) {
        UgcInfo preUgcInfo = findPreUgcInfo(viewer, helper, unionTypeDataObject, dataObject);
        UgcInfo ugcInfo = dataObject.object;

        CharSequence previousTime = null;
        if (preUgcInfo != null) {
            previousTime = buildFormatTime(preUgcInfo);
        }
        CharSequence currentTime = buildFormatTime(ugcInfo);
        if (TextUtils.equals(previousTime, currentTime)) {
            viewer.mTime.setText(null);
        } else {
            viewer.mTime.setText(currentTime);
        }
    }

    @Nullable
    private UgcInfo findPreUgcInfo(Viewer viewer,
                                   BaseViewHolder helper,
                                   UnionTypeDataObject unionTypeDataObject,
                                   DataObject<UgcInfo> dataObject) {
        // Uses the adapter's position for this holder. A position of 0 or below means nothing is
        // above, so the method returns null.
        int clickPosition = this.adapter.getClickPosition(helper);
        if (clickPosition > 0) {
            Object object = this.adapter.getItem(clickPosition - 1);
            if (object instanceof UnionTypeDataObject) {
                UnionTypeDataObject preUnionTypeDataObject = (UnionTypeDataObject) object;
                // Returns the previous post only when the item above is a UnionTypeDataObject
                // whose payload is an UgcInfo. An item of any other kind above yields null.
                if (preUnionTypeDataObject.dataObject != null
                        && preUnionTypeDataObject.dataObject.object instanceof UgcInfo) {
                    return (UgcInfo) preUnionTypeDataObject.dataObject.object;
                }
            }
        }
        return null;
    }

    /**
     * Picks one of three formats from the gap between the post's guessed time and now. A different
     * year gives day/month with the year on a second line, the same day gives a count of hours or
     * minutes ago, and another day in the same year gives day/month alone. The leading number
     * always carries the AbsoluteSizeSpan.
     */
    private CharSequence buildFormatTime(UgcInfo ugcInfo) {
        SpannableStringBuilder formatTime = new SpannableStringBuilder();
        long targetTimeMs = TimeGuessUtil.guessTimeAsMs(ugcInfo.ugcId);
        FormatUtil.TimeDistance timeDistance = FormatUtil.parseTimeDistance(targetTimeMs);
        if (!timeDistance.isSameYear()) {
            // 不同年份：日/月\n年
            SpannableString dayString = new SpannableString(sDecimalFormat.format(timeDistance.getTargetDayOfMonth()));
            dayString.setSpan(new AbsoluteSizeSpan(mTimePrefixTextSize), 0, dayString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            formatTime.append(dayString);
            formatTime.append("/");
            // getTargetMonth() is treated as zero-based, so 1 is added before display: a value of
            // 2 prints as 3.
            formatTime.append(String.valueOf(timeDistance.getTargetMonth() + 1));
            formatTime.append("月\n");

            formatTime.append(String.valueOf(timeDistance.getTargetYear()));
            formatTime.append("年");
        } else {
            // Within one year, a matching week of year together with a matching day of week means
            // the same calendar day.
            if (timeDistance.isSameWeekOfYear() && timeDistance.isSameDayOfWeek()) {
                // 同一天：x小时前或x分钟前
                long timeMs = timeDistance.getCurrentTimeMs() - timeDistance.getTargetTimeMs();
                // Hours and minutes are truncated, not rounded: 2h59m gives 2 hours, and 150000 ms
                // gives 2 minutes.
                if (timeMs >= TimeUnit.HOURS.toMillis(1)) {
                    long hour = TimeUnit.MILLISECONDS.toHours(timeMs);
                    SpannableString hourString = new SpannableString(String.valueOf(hour));
                    hourString.setSpan(new AbsoluteSizeSpan(mTimePrefixTextSize), 0, hourString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formatTime.append(hourString);
                    formatTime.append("小时前");
                } else if (timeMs >= TimeUnit.MINUTES.toMillis(1)) {
                    long minute = TimeUnit.MILLISECONDS.toMinutes(timeMs);
                    SpannableString minuteString = new SpannableString(String.valueOf(minute));
                    minuteString.setSpan(new AbsoluteSizeSpan(mTimePrefixTextSize), 0, minuteString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formatTime.append(minuteString);
                    formatTime.append("分钟前");
                } else {
                    // Any gap under one minute, including a negative gap when the guessed time is
                    // later than now, shows as 1 minute rather than 0.
                    SpannableString minuteString = new SpannableString(String.valueOf(1));
                    minuteString.setSpan(new AbsoluteSizeSpan(mTimePrefixTextSize), 0, minuteString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    formatTime.append(minuteString);
                    formatTime.append("分钟前");
                }
            } else {
                // 同年不同天：日/月
                SpannableString dayString = new SpannableString(sDecimalFormat.format(timeDistance.getTargetDayOfMonth()));
                dayString.setSpan(new AbsoluteSizeSpan(mTimePrefixTextSize), 0, dayString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                formatTime.append(dayString);
                formatTime.append("/");
                formatTime.append(String.valueOf(timeDistance.getTargetMonth() + 1));
                formatTime.append("月");
            }
        }
        return formatTime;
    }

    @Override
    public int viewType() {
        return 36;
    }

    @Override
    public int layout() {
        return R.layout.union_type_user_profile_ugc_list_mine_item;
    }

    private static class Viewer {
        private TextView mTitle;
        private UgcImageStyleView mImage;
        private View mImageCover;
        private TextView mImageCoverText;
        private TextView mTime;

        private Viewer(BaseViewHolder helper) {
            mTitle = helper.getView(R.id.title);
            mImage = helper.getView(R.id.image);
            mImageCover = helper.getView(R.id.image_cover);
            mImageCoverText = helper.getView(R.id.image_cover_text);
            mTime = helper.getView(R.id.time);
        }
    }
}

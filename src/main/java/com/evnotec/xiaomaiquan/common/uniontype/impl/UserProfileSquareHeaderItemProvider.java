/*
 * Binds a user-profile header row in a RecyclerView union-type list, filling the avatar,
 * signature, username and tag view from a UserInfo. When the shown user is the session user, the
 * bottom text shows a like count that opens LikeMeActivity, and tapping the avatar opens a dialog
 * to preview or replace it. For anyone else, the bottom text joins location, distance and
 * last-active time. Replacing the avatar uploads the chosen file through FileUploadHelper and then
 * posts the remote URL with CommonHttpApi.updateUserInfo. A tag on the avatar view makes callbacks
 * from a superseded upload return early.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.collect.Lists;
import com.idonans.lang.DisposableHolder;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.DimenUtil;
import com.idonans.lang.util.ParseUtil;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.FileUploadHelper;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UploadFileSign;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.imagepreview.ImagePreviewDialog;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.view.WebImageView;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;
import com.evnotec.xiaomaiquan.moudle.likeme.LikeMeActivity;
import com.evnotec.xiaomaiquan.moudle.login.view.HeadChoiceDialog;
import com.evnotec.xiaomaiquan.utils.DistanceUtils;
import com.evnotec.xiaomaiquan.utils.StringUtils;
import com.evnotec.xiaomaiquan.utils.TipUtil;
import com.evnotec.xiaomaiquan.utils.file.UriFileUtils;
import com.evnotec.xiaomaiquan.widget.UserCacheTagView;
import com.evnotec.xiaomaiquan.widget.span.AlignImageSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

public class UserProfileSquareHeaderItemProvider extends BaseUnionTypeItemProvider<UserInfo> {

    /**
     * Static, so one holder is shared by every provider instance and every bound row; each
     * successful upload stores its profile-update subscription here.
     */
    static final DisposableHolder sHeaderUploadRequest = new DisposableHolder();

    public UserProfileSquareHeaderItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        // The value the adapter uses to route this row type to this provider.
        return 32;
    }

    @Override
    public int layout() {
        return R.layout.union_type_user_profile_square_header_item;
    }

    @Override
    protected void onBindViewHolder(final BaseViewHolder helper, UnionTypeDataObject item, DataObject<UserInfo> itemObject) {
        // Views are looked up again through a new Viewer on every bind rather than cached on the
        // holder.
        final Viewer viewer = new Viewer(helper);
        final UserInfo userInfo = itemObject.object;
        // Decides both the click behaviour and which bottom text is built below; ids are compared
        // by value.
        final boolean self = userInfo.userId == SessionManager.getInstance().getSessionUserId();

        viewer.mImage.setUrl(userInfo.avatar);
        viewer.mSign.setText(userInfo.sign);
        viewer.mUsername.setText(userInfo.username);
        viewer.mUserTag.setTargetUserId(userInfo.userId);

        // Hiding the signature view when it is null or empty keeps an empty line out of the
        // header.
        if (TextUtils.isEmpty(userInfo.sign)) {
            ViewUtil.setVisibilityIfChanged(viewer.mSign, View.GONE);
        } else {
            ViewUtil.setVisibilityIfChanged(viewer.mSign, View.VISIBLE);
        }

        // The listener is attached for every user, but for anyone other than the session user a
        // tap does nothing.
        ViewUtil.onClick(viewer.mBottomText, v -> {
            if (self) {
                Activity activity = adapter.host.getActivity();
                if (activity == null) {
                    Timber.e("activity is null");
                    return;
                }
                LikeMeActivity.start(activity);
            }
        });

        ViewUtil.onClick(viewer.mImage, v -> {
            if (self) {
                onAvatarClick(viewer, userInfo, helper);
            }
        });

        if (self) {
            // ImageSpan-style spans draw the drawable within its bounds, so without setBounds the
            // icon would have zero size.
            Drawable iconLike = ContextUtil.getContext().getDrawable(R.mipmap.ic_user_like_small);
            iconLike.setBounds(0, 0, iconLike.getIntrinsicWidth(), iconLike.getIntrinsicHeight());
            // The leading space is only a placeholder that the icon span at index 0..1 draws over.
            SpannableString word = new SpannableString(" " + userInfo.niceNum + "人喜欢我");
            word.setSpan(new AlignImageSpan(iconLike), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final int length = word.length();
            final int likeNumStart = 1;

            // With niceNum 25 the text is " 25人喜欢我" (length 7), so likeNumEnd is 4 and the colour
            // covers index 1..4, "25人". The guard skips the span if that range would be empty.
            final int likeNumEnd = length - 3;
            if (likeNumEnd > likeNumStart) {
                word.setSpan(new ForegroundColorSpan(0xFFFE486C), likeNumStart, likeNumEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Same example: numEnd is 3, so "25" is drawn at 20sp and "人喜欢我" (index 3..7) at 14sp.
            final int numEnd = length - 4;
            if (numEnd > likeNumStart) {
                word.setSpan(new AbsoluteSizeSpan(DimenUtil.sp2px(20)), likeNumStart, numEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                word.setSpan(new AbsoluteSizeSpan(DimenUtil.sp2px(14)), numEnd, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewer.mBottomText.setText(word);
        } else {
            // Parts are appended in order (location, distance, activity), with "·" added only when
            // something is already in the builder.
            SpannableStringBuilder nearBuilder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(userInfo.location)) {
                try {
                    // The location arrives URL-encoded; URLDecoder throws IllegalArgumentException
                    // on malformed % escapes, and the catch below then leaves the location out.
                    String location = URLDecoder.decode(userInfo.location, "UTF-8");
                    location = StringUtils.limitString(location, 6);
                    if (!TextUtils.isEmpty(location)) {
                        if (nearBuilder.length() > 0) {
                            nearBuilder.append("·");
                        }
                        SpannableString word = new SpannableString(" " + location);
                        Drawable iconLocation = ContextUtil.getContext().getDrawable(R.mipmap.ic_location_black);
                        iconLocation.setBounds(0, 0, iconLocation.getIntrinsicWidth(), iconLocation.getIntrinsicHeight());
                        word.setSpan(new AlignImageSpan(iconLocation), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        nearBuilder.append(word);
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(userInfo.lat) && !TextUtils.isEmpty(userInfo.lng)) {
                // An unparsable value falls back to 0, and a coordinate of exactly 0 is then
                // treated as unknown, so no distance is shown.
                double lat = ParseUtil.getDouble(userInfo.lat, 0.D);
                double lng = ParseUtil.getDouble(userInfo.lng, 0.D);
                if (lat != 0.D && lng != 0.D) {
                    String distance = DistanceUtils.getDistance(lat, lng, 50.D);
                    if (!TextUtils.isEmpty(distance)) {
                        if (nearBuilder.length() > 0) {
                            nearBuilder.append("·");
                        }
                        nearBuilder.append(distance);
                    }
                }
            }

            // Buckets: up to 1 minute gives "1分钟前活跃", up to 1 hour gives minutes, up to 1 day
            // gives hours, and up to 30 days gives days. Older times add nothing. Integer division
            // floors, so 90 minutes (5,400,000 ms) becomes "活跃于1小时前", and exactly 1 hour stays in
            // the minutes branch as 60.
            if (userInfo.lastAccessTime > 0) {
                long diffAccessTime = System.currentTimeMillis() - userInfo.lastAccessTime;
                // A negative difference, meaning an access time later than the device clock, adds
                // nothing.
                if (diffAccessTime >= 0) {
                    if (diffAccessTime <= TimeUnit.MINUTES.toMillis(1)) {
                        if (nearBuilder.length() > 0) {
                            nearBuilder.append("·");
                        }
                        nearBuilder.append("1分钟前活跃");
                    } else if (diffAccessTime <= TimeUnit.HOURS.toMillis(1)) {
                        if (nearBuilder.length() > 0) {
                            nearBuilder.append("·");
                        }
                        nearBuilder.append("活跃于");
                        nearBuilder.append(String.valueOf(diffAccessTime / TimeUnit.MINUTES.toMillis(1)));
                        nearBuilder.append("分钟前");
                    } else if (diffAccessTime <= TimeUnit.DAYS.toMillis(1)) {
                        if (nearBuilder.length() > 0) {
                            nearBuilder.append("·");
                        }
                        nearBuilder.append("活跃于");
                        nearBuilder.append(String.valueOf(diffAccessTime / TimeUnit.HOURS.toMillis(1)));
                        nearBuilder.append("小时前");
                    } else if (diffAccessTime <= TimeUnit.DAYS.toMillis(30)) {
                        if (nearBuilder.length() > 0) {
                            nearBuilder.append("·");
                        }
                        nearBuilder.append("活跃于");
                        nearBuilder.append(String.valueOf(diffAccessTime / TimeUnit.DAYS.toMillis(1)));
                        nearBuilder.append("天前");
                    }
                }
            }
            // Can be empty when no location, distance or recent activity applies.
            viewer.mBottomText.setText(nearBuilder);
        }

    }

    /**
     * Opens the avatar dialog with a preview entry and an image-choice callback; the host activity
     * must be a FragmentActivity because of the cast before show.
     */
    private void onAvatarClick(Viewer viewer, UserInfo userInfo, BaseViewHolder helper) {
        Activity activity = adapter.host.getActivity();
        if (activity == null) {
            Timber.e("activity is null");
            return;
        }
        HeadChoiceDialog dialog = new HeadChoiceDialog();
        dialog.setShowPreviewMenu(true);
        dialog.setOnShowPreviewClickListener(() -> {
            // The activity is fetched again at tap time, since the host may have lost it after the
            // dialog opened.
            Activity activity2 = adapter.host.getActivity();
            if (activity2 == null) {
                Timber.e("activity is null");
                return;
            }
            // Shows the current avatar URL as a one-image preview attached to the activity's
            // content view.
            new ImagePreviewDialog(activity2, (ViewGroup) activity2.findViewById(android.R.id.content)
                    , Lists.newArrayList(userInfo.avatar)).show();
        });
        dialog.setOnHeadChoiceListener(fileUri -> {
            // The upload directory comes from the server's upload sign, taking its images path for
            // "other" files.
            final FileUploadHelper helper1 = new FileUploadHelper(new FileUploadHelper.FileDirResolver() {
                @Override
                public String resolveFileDir(UploadFileSign fileSign) {
                    return fileSign.fileDirs.other.images;
                }
            });
            helper1.setOnFileUploadListener(new FileUploadHelper.OnSampleFileUploadListener(true, new FileUploadHelper.OnFileUploadListener() {

                @Override
                public void onUploadSuccess(String originFilePath, String compressedFilePath, final String remoteFileUrl) {
                    // Only the helper most recently stored in the avatar_edit tag may act; picking
                    // another image replaces the tag, so callbacks from the older upload return
                    // here.
                    if (viewer.mImage.getTag(R.id.avatar_edit) != helper1) {
                        return;
                    }

                    Map<String, Object> data = new HashMap<>();
                    data.put("avatar", remoteFileUrl);

                    // The update request runs on the IO scheduler and reports on the main thread;
                    // both result callbacks repeat the tag check because a newer upload may have
                    // started meanwhile.
                    sHeaderUploadRequest.set(CommonHttpApi.updateUserInfo(data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aVoid -> {
                        // 成功
                        if (viewer.mImage.getTag(R.id.avatar_edit) != helper1) {
                            return;
                        }

                        TipUtil.show("头像保存成功");
                        // Updating the bound UserInfo as well as the view means a later rebind of
                        // this row shows the new avatar; the user cache is then refreshed for this
                        // id.
                        userInfo.avatar = remoteFileUrl;
                        viewer.mImage.setUrl(remoteFileUrl);
                        UserCacheManager.getInstance().updateUserAsync(userInfo.userId);

                    }, throwable -> {
                        // 失败
                        if (viewer.mImage.getTag(R.id.avatar_edit) != helper1) {
                            return;
                        }
                        Timber.e(throwable);
                        // Shows either a network/server message or the fallback "头像保存失败",
                        // depending on the throwable.
                        TipUtil.showNetworkOrServerError(throwable, "头像保存失败");
                    }));
                }

                @Override
                public void onUploadFail(String originFilePath, String compressFilePath, Throwable throwable) {
                    if (viewer.mImage.getTag(R.id.avatar_edit) != helper1) {
                        return;
                    }
                    // Upload failure never reaches updateUserInfo; only the tip is shown.
                    TipUtil.showNetworkOrServerError(throwable, "头像保存失败");
                }

            }));
            // The tag is set before the upload is queued so that every callback from this helper
            // already passes the identity check.
            viewer.mImage.setTag(R.id.avatar_edit, helper1);
            // The picked content Uri is turned into a file path first, because the upload helper
            // is given a path.
            helper1.enqueueFileUpload(null, UriFileUtils.getRealFilePathFromUri(ContextUtil.getContext(), fileUri));
        });
        // Throws ClassCastException if the host activity is not a FragmentActivity.
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        dialog.show(fragmentActivity.getSupportFragmentManager(), "UserProfileSquareHeaderItemProvider.onAvatarClick");
    }

    /**
     * Holds the header's child views, looked up by id from the view holder once per bind.
     */
    static class Viewer {

        WebImageView mImage;
        private TextView mSign;
        private UserCacheTagView mUserTag;
        private TextView mUsername;
        private TextView mBottomText;

        private Viewer(BaseViewHolder helper) {
            mImage = helper.getView(R.id.image);
            mSign = helper.getView(R.id.sign);
            mUserTag = helper.getView(R.id.tag);
            mUsername = helper.getView(R.id.username);
            mBottomText = helper.getView(R.id.bottom_text);
        }

    }

}

/*
 * Handles the result of an avatar file upload started from the profile edit form. On success it
 * sends the uploaded URL to updateUserInfo, and on failure it shows an error tip. Every callback
 * first compares the FileUploadHelper stored as the avatar view's tag with its own, so only the
 * upload most recently tagged on that view can show tips or change the UserInfo.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.FileUploadHelper;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

class AvatarUploadListener implements FileUploadHelper.OnFileUploadListener {
    /* package */ final UserProfileEditItemProvider provider;
    /* package */ final UserProfileEditItemProvider.Viewer viewer;
    /* package */ final FileUploadHelper fileUploadHelper;
    /* package */ final UserInfo userInfo;

    AvatarUploadListener(UserProfileEditItemProvider provider, UserProfileEditItemProvider.Viewer viewer, FileUploadHelper fileUploadHelper, UserInfo userInfo) {
        this.provider = provider;
        this.viewer = viewer;
        this.fileUploadHelper = fileUploadHelper;
        this.userInfo = userInfo;
    }

    @Override
    public void onUploadSuccess(String originFilePath, String key, final String url) {
        // Each new avatar pick replaces the tag, so an upload that has been superseded stops here
        // without saving its URL.
        if (viewer.mAvatar.getTag(R.id.avatar_edit) != fileUploadHelper) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("avatar", url);
        // The request runs on the io scheduler and its callbacks run on the main thread. The
        // subscription is kept in the static holder that is shared by every
        // UserProfileEditItemProvider.
        UserProfileEditItemProvider.sHeaderUploadRequest.set(CommonHttpApi.updateUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The tag is checked again because another avatar may have been picked while
                    // the update request was in flight.
                    if (viewer.mAvatar.getTag(R.id.avatar_edit) != fileUploadHelper) {
                        return;
                    }

                    TipUtil.show("头像保存成功");
                    // The URL is written into UserInfo only after the server accepts it; the
                    // cached user is then refreshed by its id.
                    userInfo.avatar = url;
                    UserCacheManager.getInstance().updateUserAsync(userInfo.userId);
                }, e -> {
                    if (viewer.mAvatar.getTag(R.id.avatar_edit) != fileUploadHelper) {
                        return;
                    }
                    Timber.e(e);
                    TipUtil.showNetworkOrServerError(e, "头像保存失败");
                }));
    }

    @Override
    public void onUploadFail(String originFilePath, String key, Throwable e) {
        // A failed upload of a superseded pick shows no tip, so the user sees only errors for the
        // avatar currently on screen.
        if (viewer.mAvatar.getTag(R.id.avatar_edit) != fileUploadHelper) {
            return;
        }
        TipUtil.showNetworkOrServerError(e, "头像保存失败");
    }
}

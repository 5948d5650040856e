/*
 * Loads one user's profile for editing, keeps the loaded value beside a working value, and submits
 * only the fields that differ between them. createInitRequest takes the user from the view's
 * shared lookup, or from a network call if there is none, stores it as mOriginalUserInfo and
 * stores the result of UserInfo.valueOf on it as mEditUserInfo. It then hands the page a single
 * item that wraps the working value. hasEditorChange and requestSubmit both compare the two values
 * through getEditorChange. The submit request runs on the io scheduler, reports back on the main
 * thread, and is kept in mRequestHolder so that setAbort can clear it.
 */
package com.evnotec.xiaomaiquan.moudle.userprofile.edit;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.lang.DisposableHolder;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage.RefreshPagePresenter;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;
import com.evnotec.xiaomaiquan.utils.FormatUtil;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class UserProfileEditFragmentPresenter extends RefreshPagePresenter<UserProfileEditFragment> {

    /**
     * Holds the submit request's subscription so that setAbort can clear it together with the base
     * class's requests.
     */
    private final DisposableHolder mRequestHolder = new DisposableHolder();

    /**
     * Both user fields stay null until the init request has mapped its result. While either is
     * null, getEditorChange returns an empty map and requestSubmit returns at once.
     */
    @Nullable
    private UserInfo mOriginalUserInfo;
    @Nullable
    private UserInfo mEditUserInfo;

    public UserProfileEditFragmentPresenter(@NonNull UserProfileEditFragment view) {
        super(view);
    }

    @Nullable
    @Override
    protected Single<List<UnionTypeDataObject>> createInitRequest(@NonNull UserProfileEditFragment view) {
        // Both values are read on the calling thread, before the callable exists, so the callable
        // only touches captured locals and never the view.
        final long targetUserId = view.getTargetUserId();
        final UserInfo sharedUserInfo = view.getSharedUserInfo(targetUserId);

        return Single.fromCallable(() -> {
            if (sharedUserInfo != null) {
                return UserInfo.valueOf(sharedUserInfo);
            } else {
                // blockingFirst waits for the first emission on whatever thread runs the callable.
                // If the stream completes empty it throws, and the init request fails.
                return CommonHttpApi.getUserProfile(targetUserId).blockingFirst();
            }
        }).map(data -> {
            // The fields are assigned inside map, so they change only after a successful load; a
            // failed load leaves the earlier values in place.
            mOriginalUserInfo = data;
            mEditUserInfo = UserInfo.valueOf(mOriginalUserInfo);

            List<UnionTypeDataObject> outList = new ArrayList<>();
            // The page holds exactly one item, of union type 38, wrapping mEditUserInfo, so edits
            // made through that item change the working value that getEditorChange compares.
            outList.add(new UnionTypeDataObject(38,
                    new DataObject<UserInfo>(mEditUserInfo)));
            return outList;
        });
    }

    /**
     * Builds the full change map only to test whether it is empty; this is false before the first
     * load.
     */
    public boolean hasEditorChange() {
        return !getEditorChange().isEmpty();
    }

    @NonNull
    private Map<String, Object> getEditorChange() {
        // Builds the request body keyed by the server's field names, with one entry for each field
        // whose working value differs from the loaded one. Strings are compared with
        // Objects.equals, so two nulls count as equal. For example, if only height changed from
        // 170 to 175, the map is {height=175}.
        Map<String, Object> out = new HashMap<>();
        if (mEditUserInfo == null || mOriginalUserInfo == null) {
            return out;
        }

        if (!Objects.equals(mEditUserInfo.username, mOriginalUserInfo.username)) {
            out.put("nick_name", mEditUserInfo.username);
        }

        if (mEditUserInfo.birthday != mOriginalUserInfo.birthday) {
            // Birthday is sent as the string that FormatUtil.formatMsAsYYYYMMDD returns, not as
            // the raw field value.
            out.put("birthday", FormatUtil.formatMsAsYYYYMMDD(mEditUserInfo.birthday));
        }

        if (mEditUserInfo.height != mOriginalUserInfo.height) {
            out.put("height", mEditUserInfo.height);
        }

        if (!Objects.equals(mEditUserInfo.sign, mOriginalUserInfo.sign)) {
            out.put("sign", mEditUserInfo.sign);
        }

        if (mEditUserInfo.collegeId != mOriginalUserInfo.collegeId) {
            out.put("college_id", mEditUserInfo.collegeId);
        }
        return out;
    }

    @Nullable
    public UserInfo getOriginalUserInfo() {
        return mOriginalUserInfo;
    }

    @Nullable
    public UserInfo getEditUserInfo() {
        return mEditUserInfo;
    }

    /**
     * Replaces the working value. Passing null makes hasEditorChange return false and turns
     * requestSubmit into a no-op.
     */
    public void setEditUserInfo(@Nullable UserInfo editUserInfo) {
        mEditUserInfo = editUserInfo;
    }

    public void requestSubmit() {
        if (mEditUserInfo == null || mOriginalUserInfo == null) {
            return;
        }
        // An empty nickname blocks the submit only when the nickname was changed. A profile that
        // already has an empty name can still save its other fields. The tip is shown before any
        // loading state starts.
        if ((!Objects.equals(mEditUserInfo.username, mOriginalUserInfo.username))
                && TextUtils.isEmpty(mEditUserInfo.username)) {
            TipUtil.show("昵称不能为空");
            return;
        }

        // The view is checked before the loading indicator is shown, so no request starts without
        // a view to report back to.
        UserProfileEditFragment view = getView();
        if (view == null) {
            Timber.v("ignore view is null");
            return;
        }

        view.showLoading("保存中");
        // The change map is computed at submit time. If nothing changed, the request still goes
        // out, with an empty map.
        mRequestHolder.set(CommonHttpApi.updateUserInfo(getEditorChange())
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // The view is fetched again inside the callback because it may have gone away
                    // while the request was running.
                    UserProfileEditFragment submitView = getView();
                    if (submitView == null) {
                        Timber.v("ignore view is null");
                        return;
                    }

                    submitView.hideLoading();
                    submitView.finishSubmit();
                    // After the view closes the editor, the user cache is asked to refresh this
                    // user without blocking the callback.
                    UserCacheManager.getInstance().updateUserAsync(submitView.getTargetUserId());
                }, error -> {
                    Timber.e(error);
                    UserProfileEditFragment submitView = getView();
                    if (submitView == null) {
                        Timber.v("ignore view is null");
                        return;
                    }

                    submitView.hideLoading();
                    // On failure only the loading indicator is removed; the working value keeps
                    // the user's edits, so submitting again resends them.
                    TipUtil.showNetworkOrServerError(error, null);
                }));
    }

    @Nullable
    @Override
    protected Single<List<UnionTypeDataObject>> createNextPageRequest(@NonNull UserProfileEditFragment view) {
        // The page has no further pages in either direction; its one item comes from the init
        // request.
        return null;
    }

    @Nullable
    @Override
    protected Single<List<UnionTypeDataObject>> createPrePageRequest(@NonNull UserProfileEditFragment view) {
        return null;
    }

    @Override
    public void setAbort() {
        // The base class is aborted first, then the submit subscription is cleared.
        super.setAbort();
        mRequestHolder.clear();
    }

}

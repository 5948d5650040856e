/*
 * Loads users from CommonHttpApi.getLikeMeList and lays them out for a two-column grid, grouping
 * consecutive users by the calendar day of niceTime and inserting a shared filler item so that
 * each new day begins on a fresh row. Row position carries across pages: each mapping lambda
 * writes its last user and column into one-element arrays, and the matching dispatch method copies
 * them into mTailUserInfo and mTailUserInfoColumnIndex together with mPageNo. A next-page request
 * therefore continues the row where the last dispatched page stopped. No previous-page request is
 * ever made.
 */
package com.evnotec.xiaomaiquan.moudle.likeme;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage.RefreshPagePresenter;
import com.evnotec.xiaomaiquan.utils.FormatUtil;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class LikeMeFragmentPresenter extends RefreshPagePresenter<LikeMeFragment> {

    /**
     * Number of the last page delivered; the next request asks for mPageNo + 1.
     */
    private int mPageNo = 1;
    private UserInfo mTailUserInfo;
    private final int mColumnCount = 2;
    /**
     * Column of the last placed user in the last row; -1 means nothing has been placed yet.
     */
    private int mTailUserInfoColumnIndex = -1;
    /**
     * One filler instance is added as many times as needed; it wraps a bare Object, so the
     * fragment's click handler ignores it.
     */
    private final UnionTypeDataObject mEmptyDataObject = new UnionTypeDataObject(47, new DataObject<>(new Object()));

    /**
     * The one-element arrays let the map lambdas pass results out. They stay apart from the
     * committed fields so a page's tail only takes effect once dispatched, and init and next-page
     * keep separate pairs so one request cannot overwrite the other's output.
     */
    private final UserInfo[] mInitRequestTmpOutTailUserInfo = {null};
    private final int[] mInitRequestTmpOutTailUserInfoColumnIndex = {-1};
    private final UserInfo[] mNextPageRequestTmpOutTailUserInfo = {null};
    private final int[] mNextPageRequestTmpOutTailUserInfoColumnIndex = {-1};

    public LikeMeFragmentPresenter(@NonNull LikeMeFragment activity) {
        super(activity);
    }

    @Nullable
    @Override
    protected Single<List<UnionTypeDataObject>> createInitRequest(@NonNull LikeMeFragment activity) {
        // The initial request always asks for page 1, whatever mPageNo holds.
        return CommonHttpApi.getLikeMeList(1)
                .map(userInfoList -> {
                    List<UnionTypeDataObject> result = new ArrayList<>(userInfoList.size());
                    int tailColumnIndex = -1;
                    UserInfo tailUserInfo = null;

                    for (UserInfo userInfo : userInfoList) {
                        if (userInfo == null) {
                            continue;
                        }

                        UnionTypeDataObject unionTypeDataObject = new UnionTypeDataObject(46, new DataObject<>(userInfo));

                        // The first user placed starts at column 0 with no filler before it.
                        if (tailUserInfo == null) {
                            tailColumnIndex = 0;
                            result.add(unionTypeDataObject);
                            tailUserInfo = userInfo;
                            continue;
                        }

                        // Same day as the previous user: take the next cell, wrapping modulo 2, so
                        // columns run 0, 1, 0 and the wrap itself starts a new row. Objects.equals
                        // treats two null formatted days as equal.
                        if (Objects.equals(FormatUtil.formatMsAsYYYYMMDD(tailUserInfo.niceTime), FormatUtil.formatMsAsYYYYMMDD(userInfo.niceTime))) {
                            result.add(unionTypeDataObject);
                            tailColumnIndex = tailColumnIndex + 1;
                            tailColumnIndex = tailColumnIndex % mColumnCount;
                            tailUserInfo = userInfo;
                            continue;
                        }

                        // Only logged; the padding loop below still runs.
                        if (tailColumnIndex < 0) {
                            Timber.e("invalid tailUserInfoColumnIndex:%s", tailColumnIndex);
                        }

                        // fill the rest of the row so a new day starts on a new row
                        while (tailColumnIndex % mColumnCount != mColumnCount - 1) {
                            // Example: a tail at column 0 gets one filler at column 1 and the loop
                            // stops; a tail at column 1 gets none, since its row is already full.
                            result.add(mEmptyDataObject);
                            tailColumnIndex = tailColumnIndex + 1;
                        }

                        result.add(unionTypeDataObject);

                        // The first user of a new day always sits in column 0.
                        tailColumnIndex = 0;
                        tailUserInfo = userInfo;
                    }

                    // Read by dispatchInitRequestResult; if the request fails, these are never
                    // written.
                    mInitRequestTmpOutTailUserInfo[0] = tailUserInfo;
                    mInitRequestTmpOutTailUserInfoColumnIndex[0] = tailColumnIndex;
                    return result;
                })
                .firstOrError();
    }

    @Override
    protected void dispatchInitRequestResult(@NonNull LikeMeFragment fragment, @Nullable List<UnionTypeDataObject> result) {
        // A successful init restarts paging at page 1 and takes the tail the init mapping just
        // produced.
        mPageNo = 1;
        mTailUserInfo = mInitRequestTmpOutTailUserInfo[0];
        mTailUserInfoColumnIndex = mInitRequestTmpOutTailUserInfoColumnIndex[0];
        super.dispatchInitRequestResult(fragment, result);
    }

    @Nullable
    @Override
    protected Single<List<UnionTypeDataObject>> createPrePageRequest(@NonNull LikeMeFragment activity) {
        // Returning null means no previous-page request exists for this list.
        return null;
    }

    @Nullable
    @Override
    protected Single<List<UnionTypeDataObject>> createNextPageRequest(@NonNull LikeMeFragment activity) {
        return CommonHttpApi.getLikeMeList(mPageNo + 1)
                .map(userInfoList -> {
                    List<UnionTypeDataObject> result = new ArrayList<>(userInfoList.size());

                    // Starting from the committed tail keeps rows continuous: if the last page
                    // ended at column 0 and the first new user has the same day, that user goes to
                    // column 1 with no filler.
                    UserInfo tailUserInfo = mTailUserInfo;
                    int tailColumnIndex = mTailUserInfoColumnIndex;

                    for (UserInfo userInfo : userInfoList) {
                        if (userInfo == null) {
                            continue;
                        }

                        UnionTypeDataObject unionTypeDataObject = new UnionTypeDataObject(46, new DataObject<>(userInfo));

                        if (tailUserInfo == null) {
                            tailColumnIndex = 0;
                            result.add(unionTypeDataObject);
                            tailUserInfo = userInfo;
                            continue;
                        }

                        if (Objects.equals(FormatUtil.formatMsAsYYYYMMDD(tailUserInfo.niceTime), FormatUtil.formatMsAsYYYYMMDD(userInfo.niceTime))) {
                            result.add(unionTypeDataObject);
                            tailColumnIndex = tailColumnIndex + 1;
                            tailColumnIndex = tailColumnIndex % mColumnCount;
                            tailUserInfo = userInfo;
                            continue;
                        }

                        if (tailColumnIndex < 0) {
                            Timber.e("invalid tailUserInfoColumnIndex:%s", tailColumnIndex);
                        }

                        // fill the rest of the row so a new day starts on a new row
                        while (tailColumnIndex % mColumnCount != mColumnCount - 1) {
                            result.add(mEmptyDataObject);
                            tailColumnIndex = tailColumnIndex + 1;
                        }

                        result.add(unionTypeDataObject);

                        tailColumnIndex = 0;
                        tailUserInfo = userInfo;
                    }

                    mNextPageRequestTmpOutTailUserInfo[0] = tailUserInfo;
                    mNextPageRequestTmpOutTailUserInfoColumnIndex[0] = tailColumnIndex;
                    return result;
                })
                .firstOrError();
    }

    @Override
    protected void dispatchNextPageRequestResult(@NonNull LikeMeFragment fragment, @Nullable List<UnionTypeDataObject> result) {
        // The page counter advances even when the page came back empty.
        mPageNo = mPageNo + 1;
        mTailUserInfo = mNextPageRequestTmpOutTailUserInfo[0];
        mTailUserInfoColumnIndex = mNextPageRequestTmpOutTailUserInfoColumnIndex[0];
        super.dispatchNextPageRequestResult(fragment, result);

        // The result may contain filler items as well as users; any non-empty list allows another
        // load, and an empty one ends loading more.
        if (result != null && !result.isEmpty()) {
            fragment.setLoadMoreComplete();
        } else {
            fragment.setLoadMoreEnd();
        }
    }

}

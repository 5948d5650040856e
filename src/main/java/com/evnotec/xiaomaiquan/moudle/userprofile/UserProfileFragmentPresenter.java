/*
 * Drives the paged profile screen. The first-page request fetches page 1 of the target user's
 * profile and stores the returned user. It caches that user, copies allowUgc into the session when
 * the profile is the signed-in user's own, and turns the response into a list of typed rows. Later
 * page requests turn only the UGC entries into rows. After each request the dispatch methods reset
 * or advance mPageNo and collect every UgcInfo row into mTmpUgcInfos. A separate blacklist request
 * is kept in mDefaultRequestHolder, which setAbort clears.
 */
package com.evnotec.xiaomaiquan.moudle.userprofile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.idonans.lang.DisposableHolder;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UserProfileObjectWrapper;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage.RefreshPagePresenter;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.manager.UserCacheManager;
import com.evnotec.xiaomaiquan.manager.eventbus.AddBlackLstEvent;
import com.evnotec.xiaomaiquan.utils.CollectionsUtil;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class UserProfileFragmentPresenter extends RefreshPagePresenter<UserProfileFragment> {
    /**
     * Last page number that was dispatched. The next-page request asks for mPageNo + 1, and only
     * the two dispatch methods change this value.
     */
    private int mPageNo = 1;
    /**
     * Holds the blacklist request. requestAddToBlack clears it before starting a new one, and
     * setAbort clears it too.
     */
    private final DisposableHolder mDefaultRequestHolder = new DisposableHolder();
    /**
     * User from the latest first-page response, null until one is mapped. Next-page mapping reads
     * it to choose own or other rows, and every UGC row carries it.
     */
    @Nullable
    private UserInfo mUserInfo;
    /**
     * Every UgcInfo dispatched since the last first-page load, in row order. Each first-page
     * dispatch replaces it with a new list, and each next-page dispatch appends to it.
     */
    private ArrayList<UgcInfo> mTmpUgcInfos = new ArrayList<>();

    public UserProfileFragmentPresenter(@NonNull UserProfileFragment view) {
        super(view);
    }

    @Nullable
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public int getPageNo() {
        return mPageNo;
    }

    /**
     * Returns the live list. Because a first-page dispatch swaps in a new list, a caller holding
     * an older reference won't see later pages.
     */
    public ArrayList<UgcInfo> getTmpUgcInfos() {
        return mTmpUgcInfos;
    }

    /**
     * Returns null, so no earlier-page request is built.
     */
    @Nullable
    @Override
    protected Single<List<UnionTypeDataObject>> createPrePageRequest(@NonNull UserProfileFragment view) {
        return null;
    }

    @Nullable
    @Override
    protected Single<List<UnionTypeDataObject>> createInitRequest(@NonNull UserProfileFragment view) {
        // Always requests page 1, whatever mPageNo holds. firstOrError makes the mapped stream a
        // Single that fails if it completes without a value.
        return CommonHttpApi.getUserProfilePage(view.getTargetUserId(), 1)
                .map(new Function<UserProfileObjectWrapper, List<UnionTypeDataObject>>() {
                    @Override
                    public List<UnionTypeDataObject> apply(UserProfileObjectWrapper userProfileObjectWrapper) throws Exception {
                        // A response without userInfo throws here, failing the Single instead of
                        // building rows.
                        Preconditions.checkNotNull(userProfileObjectWrapper.userInfo);
                        UserInfo userInfo = userProfileObjectWrapper.userInfo;
                        // Compares the response's user id with the session user id. The result
                        // picks the own or other variant of the section row and the UGC rows
                        // below.
                        boolean isSelf = userInfo.userId == SessionManager.getInstance().getSessionUserId();

                        // Stored before the rows are built, so the UGC rows below can attach it
                        // and later next-page mapping can read it.
                        mUserInfo = userInfo;

                        UserCacheManager.getInstance().insertOrUpdateUser(CacheUserInfo.valueOf(userInfo));

                        // 更新自己的配置信息
                        SessionManager.Session session = SessionManager.getInstance().getSession();
                        if (session != null && session.userInfo != null) {
                            UserInfo sessionUserInfo = session.userInfo;
                            if (sessionUserInfo.userId == userInfo.userId) {
                                // setSession is called only when allowUgc actually differs, so an
                                // unchanged value causes no session write.
                                if (sessionUserInfo.allowUgc != userInfo.allowUgc) {
                                    sessionUserInfo.allowUgc = userInfo.allowUgc;
                                    SessionManager.getInstance().setSession(sessionUserInfo);
                                }
                            }
                        }


                        List<UnionTypeDataObject> result = new ArrayList<>();
                        // The list always starts with this user row, code 32.
                        result.add(new UnionTypeDataObject(32,
                                new DataObject<>(userInfo)));

                        // Adds a second user row, code 33, on one's own profile or when any of
                        // tags, interests or topics is non-empty. For example, another user with
                        // none of the three gets no such row.
                        if (isSelf
                                || !CollectionsUtil.isEmpty(userProfileObjectWrapper.userInfo.tags)
                                || !CollectionsUtil.isEmpty(userProfileObjectWrapper.userInfo.interests)
                                || !CollectionsUtil.isEmpty(userProfileObjectWrapper.userInfo.topics)) {
                            result.add(new UnionTypeDataObject(33,
                                    new DataObject<>(userInfo)));
                        }

                        // True when ugcs is null or empty. It is passed as the extra boolean on
                        // the next row, which is code 34 on one's own profile and 35 otherwise, so
                        // exactly one of the two is always present.
                        boolean emtpyUgcs = userProfileObjectWrapper.ugcs == null || userProfileObjectWrapper.ugcs.isEmpty();
                        if (isSelf) {
                            result.add(new UnionTypeDataObject(34,
                                    new DataObject<>(userProfileObjectWrapper.userInfo).putExtObjectBoolean1(emtpyUgcs)));
                        } else {
                            result.add(new UnionTypeDataObject(35,
                                    new DataObject<>(userProfileObjectWrapper.userInfo).putExtObjectBoolean1(emtpyUgcs)));
                        }

                        // Each UgcInfo becomes its own row after the fixed rows: code 36 on one's
                        // own profile, 37 otherwise. Every such row carries mUserInfo as its extra
                        // object.
                        if (userProfileObjectWrapper.ugcs != null && userProfileObjectWrapper.ugcs.size() > 0) {
                            if (isSelf){
                                for (UgcInfo ugcInfo : userProfileObjectWrapper.ugcs) {
                                    result.add(new UnionTypeDataObject(36,
                                            new DataObject<Object>(ugcInfo)
                                                    .putExtObjectObject1(mUserInfo)));
                                }
                            }else {
                                for (UgcInfo ugcInfo : userProfileObjectWrapper.ugcs) {
                                    result.add(new UnionTypeDataObject(37,
                                            new DataObject<Object>(ugcInfo)
                                                    .putExtObjectObject1(mUserInfo)));
                                }
                            }



                        }

                        return result;
                    }
                }).firstOrError();
    }

    @Override
    protected void dispatchInitRequestResult(@NonNull UserProfileFragment view, @Nullable List<UnionTypeDataObject> list) {
        // Resets to page 1 because the first-page request always fetches page 1. The collection
        // below runs before the base class receives the list.
        mPageNo = 1;
        view.showUserInfoUnsafe(mUserInfo);

        // Only rows whose data object is a UgcInfo are collected; the user and section rows are
        // skipped.
        mTmpUgcInfos = new ArrayList<>();
        if (list != null) {
            for (UnionTypeDataObject unionTypeDataObject : list) {
                Object object = unionTypeDataObject.dataObject.object;
                if (object instanceof UgcInfo) {
                    mTmpUgcInfos.add((UgcInfo) object);
                }
            }
        }
        super.dispatchInitRequestResult(view, list);
    }

    @Nullable
    @Override
    protected Single<List<UnionTypeDataObject>> createNextPageRequest(@NonNull UserProfileFragment view) {
        // Asks for the page after the last dispatched one; for example, mPageNo 2 requests page 3.
        // The response's user is ignored and only ugcs become rows.
        return CommonHttpApi.getUserProfilePage(
                view.getTargetUserId(),
                mPageNo + 1)
                .map(new Function<UserProfileObjectWrapper, List<UnionTypeDataObject>>() {
                    @Override
                    public List<UnionTypeDataObject> apply(UserProfileObjectWrapper userProfileObjectWrapper) throws Exception {
                        List<UnionTypeDataObject> result = new ArrayList<>();
                        // Uses the stored mUserInfo. If no first page has been mapped it is null,
                        // and every row gets code 37.
                        boolean isSelf = mUserInfo != null && mUserInfo.userId == SessionManager.getInstance().getSessionUserId();
                        if (userProfileObjectWrapper.ugcs != null && userProfileObjectWrapper.ugcs.size() > 0) {
                            if (isSelf){
                                for (UgcInfo ugcInfo : userProfileObjectWrapper.ugcs) {
                                    result.add(new UnionTypeDataObject(36,
                                            new DataObject<Object>(ugcInfo)
                                                    .putExtObjectObject1(mUserInfo)));
                                }
                            }else {
                                for (UgcInfo ugcInfo : userProfileObjectWrapper.ugcs) {
                                    result.add(new UnionTypeDataObject(37,
                                            new DataObject<Object>(ugcInfo)
                                                    .putExtObjectObject1(mUserInfo)));
                                }
                            }
                        }
                        // The result is an empty list when ugcs is null or empty; dispatch then
                        // marks load-more as ended.
                        return result;
                    }
                })
                .firstOrError();
    }

    @Override
    protected void dispatchNextPageRequestResult(@NonNull UserProfileFragment view, @Nullable List<UnionTypeDataObject> list) {
        // Advances on every next-page dispatch, including an empty or null list.
        mPageNo += 1;
        if (list != null) {
            for (UnionTypeDataObject unionTypeDataObject : list) {
                Object object = unionTypeDataObject.dataObject.object;
                if (object instanceof UgcInfo) {
                    mTmpUgcInfos.add((UgcInfo) object);
                }
            }
        }
        super.dispatchNextPageRequestResult(view, list);
        // Runs after the base dispatch. A non-empty list allows further loading, while a null or
        // empty one ends it.
        if (list != null && !list.isEmpty()) {
            view.setLoadMoreComplete();
        } else {
            view.setLoadMoreEnd();
        }
    }

    /**
     * Blacklists the profile's target user. The request is subscribed on the io scheduler and its
     * results are observed on the main thread.
     */
    public void requestAddToBlack() {
        mDefaultRequestHolder.clear();

        UserProfileFragment view = getView();
        // Without a view there is no target id, so nothing is sent.
        if (view == null) {
            Timber.v("view is null");
            return;
        }

        long targetUserId = view.getTargetUserId();

        mDefaultRequestHolder.set(
                CommonHttpApi.addToBlack(targetUserId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .firstOrError()
                        .subscribe(o -> {
                            UserProfileFragment currentView = getView();
                            // The view may have gone while the call ran; in that case no event is
                            // posted and no tip is shown.
                            if (currentView == null) {
                                Timber.v("view is null");
                                return;
                            }

                            UserInfo userInfo = getUserInfo();
                            // The event is posted only if a first page has stored a user, but the
                            // success tip is shown either way.
                            if (userInfo != null) {
                                AddBlackLstEvent addBlackLstEvent = new AddBlackLstEvent();
                                addBlackLstEvent.userInfo = userInfo;
                                EventBus.getDefault().post(addBlackLstEvent);
                            }


                            TipUtil.showSuccessText("已将对方拉黑");
                        }, throwable -> {
                            // The error is logged even when the view is gone; the error tip is
                            // shown only while a view exists.
                            Timber.e(throwable);

                            UserProfileFragment currentView = getView();
                            if (currentView == null) {
                                Timber.v("view is null");
                                return;
                            }

                            TipUtil.showNetworkOrServerError(throwable, "");
                        }));

    }

    @Override
    public void setAbort() {
        super.setAbort();
        // Clears the held blacklist request after the base abort.
        mDefaultRequestHolder.clear();
    }
}

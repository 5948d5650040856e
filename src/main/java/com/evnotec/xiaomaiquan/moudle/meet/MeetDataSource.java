/*
 * Pages UGCData items for the meet feed and pushes them to the adapter: onRefresh reloads page 1,
 * while onLoadMore and the snap-driven preload in onSnap fetch page mCurrentPage + 1 and append
 * it. The constructor picks the endpoint once from the fragment: a positive mUid means user mode,
 * which uses "Friend"/"main", resumes from the fragment's page index and gives items the
 * fragment's user info; otherwise the general feed uses "Ugc"/"lists". Only items of type 1 to 4
 * enter mDatas, and the is_alrblack flag adds a user to BlackListManager or removes it, for kept
 * items on refresh and for all items when paging the general feed. All three requests deliver on
 * the main thread, where they change mDatas, mCurrentPage and mIsPreloading.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

import androidx.annotation.NonNull;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.evnotec.xiaomaiquan.common.DataSource;
import com.evnotec.xiaomaiquan.common.SmartRefreshRecycleView;
import com.evnotec.xiaomaiquan.manager.BlackListManager;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MeetDataSource extends DataSource<UGCData> implements GravitySnapHelper.SnapListener {

    /**
     * Last page held in mDatas: refresh sets it to 1 and each non-empty next page adds 1, so load
     * more and preload both ask for mCurrentPage + 1.
     */
    private int mCurrentPage = 1;

    private MeetFragment mFragment;
    /**
     * True while a load-more or preload request is in flight; onRefresh neither checks nor sets
     * it.
     */
    private boolean mIsPreloading;
    /**
     * Endpoint class and method passed to every request; fixed at construction.
     */
    private String mClassName;
    private String mMethodName;

    public MeetDataSource(MeetFragment fragment) {
        super();
        mFragment = fragment;
        if (mFragment.mUid > 0) {
            mClassName = "Friend";
            mMethodName = "main";
            // User mode counts on from the page the fragment's pulled items came from, so with
            // mPageIndex 3 the first next-page request asks for page 4.
            mCurrentPage = mFragment.mPageIndex;
        } else {
            mClassName = "Ugc";
            mMethodName = "lists";
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        KQLog.d(TAG, "onRefresh");
        Map<String, Object> params = new HashMap<>();
        // Always page 1; uid is sent in both modes, so the general feed sends the fragment's
        // non-positive uid, 0 by default.
        params.put("page", 1);
        params.put("uid", mFragment.mUid);

        XmqRequest.getInstance().request(mClassName, mMethodName, params, UGCList.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<UGCList>() {

                    @Override
                    protected void _onNext(UGCList ugcList) {
                        // An empty or missing list keeps the current items and only ends the
                        // refresh with no more data.
                        if (ugcList.ugc_list != null && ugcList.ugc_list.size() != 0) {
                            KQLog.d(TAG, "onRefresh size:" + ugcList.ugc_list.size());
                            // Page, adapter and list are reset only once a non-empty result has
                            // arrived, so a failed or empty refresh leaves the feed as it was.
                            mCurrentPage = 1;
                            mAdpter.clear();
                            mDatas.clear();

                            for (UGCData data : ugcList.ugc_list) {
                                if (isTypeValid(data.type)) {
                                    // Only the general feed's items are meet items.
                                    data.isInMeet = mFragment.mUid <= 0;
                                    mDatas.add(data);
                                    // Blacklist state is taken from the server's user info here,
                                    // before user mode replaces that info below.
                                    if (data.user_info != null) {
                                        //处理黑名单
                                        if (data.user_info.is_alrblack == 1) {
                                            BlackListManager.getInstance().add(data.user_info.user_id);
                                        } else {
                                            BlackListManager.getInstance().remove(data.user_info.user_id);
                                        }
                                    }
                                    // As in load more, user mode gives every item the fragment's
                                    // user info.
                                    if (mFragment.mUid > 0) {
                                        data.user_info = mFragment.mUserInfo;
                                    }
                                }
                            }
                            mAdpter.syncDatas(mDatas);

                            refreshLayout.finishRefresh();
                            // A new first page is shown from the top when the layout is the
                            // recycler-based one.
                            if (refreshLayout instanceof SmartRefreshRecycleView) {
                                ((SmartRefreshRecycleView) refreshLayout).scrollToPosition(0);
                            }
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    protected void _onError(ApiException ex) {
                        super._onError(ex);
                        refreshLayout.finishRefresh(false);
                        // With nothing on screen the fragment shows its error view; with items
                        // shown, only a network error gets a toast and the items stay.
                        if (mDatas.isEmpty()) {
                            mFragment.onNetworkError();
                        } else if (ex.isNetError()) {
                            ToastUtils.showShortToast("网络不给力");
                        }
                    }
                });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        KQLog.d(TAG, "onLoadMore");
        // A preload of the same page is in flight and appends it, so this ends at once rather
        // than fetching that page twice; mIsPreloading likewise holds off a preload meanwhile.
        if (mIsPreloading) {
            refreshLayout.finishLoadMore();
            return;
        }
        // Set before the request so a snap landing near the end while it runs starts no preload.
        mIsPreloading = true;

        Map<String, Object> params = new HashMap<>();
        params.put("page", mCurrentPage + 1);
        params.put("uid", mFragment.mUid);

        XmqRequest.getInstance().request(mClassName, mMethodName, params, UGCList.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<UGCList>() {

                    @Override
                    protected void _onNext(UGCList ugcList) {
                        // Cleared before either branch, so an empty page also frees the way for
                        // the next request.
                        mIsPreloading = false;
                        if (ugcList.ugc_list == null || ugcList.ugc_list.size() == 0) {
                            // User mode stops paging; the general feed instead appends its own
                            // items again, so 20 items become 40 and scrolling goes on.
                            // mCurrentPage stays as it was, so the next request asks for the same
                            // page.
                            if (mFragment.mUid > 0) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                mDatas.addAll(mDatas);
                                mAdpter.syncDatas(mDatas);
                                refreshLayout.finishLoadMore();
                            }
                        } else {
                            // The page advances only when the server returned items, even if the
                            // type filter then drops all of them.
                            mCurrentPage++;
                            for (UGCData data : ugcList.ugc_list) {
                                if (mFragment.mUid > 0) {
                                    data.user_info = mFragment.mUserInfo;
                                } else {
                                    data.isInMeet = true;
                                    if (data.user_info != null) {
                                        //处理黑名单
                                        if (data.user_info.is_alrblack == 1) {
                                            BlackListManager.getInstance().add(data.user_info.user_id);
                                        } else {
                                            BlackListManager.getInstance().remove(data.user_info.user_id);
                                        }
                                    }
                                }
                                // The type check comes after the blacklist step, so a dropped item
                                // still updates its user's blacklist state.
                                if (isTypeValid(data.type)) {
                                    mDatas.add(data);
                                }
                            }

                            mAdpter.syncDatas(mDatas);
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    protected void _onError(ApiException ex) {
                        super._onError(ex);
                        // The page is not advanced, so the next load more asks for the same page
                        // again.
                        mIsPreloading = false;
                        refreshLayout.finishLoadMore(false);
                    }
                });
    }

    /**
     * 删除ugcdata 如果不包含该数据则返回数据结果0
     *
     * @param data
     * @return
     */
    public int deleteUgc(UGCData data) {
        // Returns the size left after removal, so 0 means either the item was not in mDatas,
        // matched by equals, or it was the last one. The index given to setFirstItem is taken
        // before removal, so for a middle item it is the position the next item moves into; when
        // the last item goes, the one before it is used, so deleting index 4 of 5 passes 3.
        int ret = 0;
        if (mDatas.contains(data)) {
            int size = mDatas.size();
            int deleteIndex = mDatas.indexOf(data);
            if (deleteIndex == size - 1) {
                deleteIndex = deleteIndex - 1;
            }
            ((MeetRecycleViewAdapter) mAdpter).setFirstItem(deleteIndex);
            mDatas.remove(data);
            mAdpter.syncDatas(mDatas);
            ret = mDatas.size();
        }
        return ret;
    }

    /**
     * Appends rather than replaces, then pushes the whole list to the adapter.
     */
    public void syncDatas(ArrayList<UGCData> datas) {
        mDatas.addAll(datas);
        mAdpter.syncDatas(mDatas);
    }

    @Override
    public void onSnap(int position) {
        // Preloads when the snap lands on one of the last four items; with 20 items, that is
        // positions 16 to 19. mIsPreloading blocks a second request, this or load more's, until
        // the first ends.
        if (position > mDatas.size() - 5 && !mIsPreloading) {
            KQLog.d("MeetDebug", "start preload...");
            mIsPreloading = true;
            Map<String, Object> params = new HashMap<>();
            params.put("page", mCurrentPage + 1);
            params.put("uid", mFragment.mUid);

            XmqRequest.getInstance().request(mClassName, mMethodName, params, UGCList.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestListener<UGCList>() {

                        @Override
                        protected void _onNext(UGCList ugcList) {
                            if (ugcList.ugc_list != null && ugcList.ugc_list.size() > 0) {
                                mCurrentPage++;
                                for (UGCData data : ugcList.ugc_list) {
                                    if (mFragment.mUid > 0) {
                                        data.user_info = mFragment.mUserInfo;
                                    } else {
                                        data.isInMeet = true;
                                        if (data.user_info != null) {
                                            //处理黑名单
                                            if (data.user_info.is_alrblack == 1) {
                                                BlackListManager.getInstance().add(data.user_info.user_id);
                                            } else {
                                                BlackListManager.getInstance().remove(data.user_info.user_id);
                                            }
                                        }
                                    }
                                    if (isTypeValid(data.type)) {
                                        mDatas.add(data);
                                    }
                                }
                                ((MeetRecycleViewAdapter) mAdpter).ignoreDeactive();
                                mAdpter.syncDatas(mDatas);
                            } else {
                                // An empty page repeats the list only when uid is exactly 0, and
                                // unlike load more it never ends paging in user mode.
                                if (mFragment.mUid == 0) {
                                    mDatas.addAll(mDatas);
                                    ((MeetRecycleViewAdapter) mAdpter).ignoreDeactive();
                                    mAdpter.syncDatas(mDatas);
                                }
                            }
                            // Cleared after either branch, whether or not the page had items.
                            mIsPreloading = false;
                            KQLog.d("MeetDebug", "preload done");
                        }

                        @Override
                        protected void _onError(ApiException ex) {
                            super._onError(ex);
                            // On error the page stays, so the next snap near the end retries the
                            // same page.
                            mIsPreloading = false;
                            KQLog.d("MeetDebug", "preload error");
                        }
                    });
        }
    }

    /**
     * Types outside 1 to 4 never reach mDatas or the adapter.
     */
    private boolean isTypeValid(int type) {
        return type == 4 || type == 2 || type == 1 || type == 3;
    }

}

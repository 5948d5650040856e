/*
 * Supplies a paged list of the user's collected music to a refreshable list. A pull-to-refresh
 * reloads page 1 and replaces the adapter data. A load-more appends the next page. Both go through
 * a PublishMusicPresenter and share its single collect-music listener slot, which each call
 * overwrites with its own callback. The mIsRefreshing flag blocks load-more while a refresh is in
 * flight. The emptyView is shown or hidden depending on whether page 1 came back empty.
 */
package com.evnotec.xiaomaiquan.moudle.publish.presenter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.evnotec.xiaomaiquan.common.DataSource;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicListBean;
import com.evnotec.xiaomaiquan.moudle.publish.music.SingleMusicPlayer;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.ViewUtils;

/**
 * 我的收藏数据源
 */
public class CollectMusicDataSource extends DataSource<MusicFileBean> {
    private boolean mIsPreloading;
    /**
     * The last page that was loaded successfully. Load-more requests the page after it.
     */
    private int mCurrentPage = 1;
    /**
     * Set while a getData request is pending. It is cleared on success or error, and onLoadMore
     * checks it.
     */
    private boolean mIsRefreshing;
    /**
     * The view shown when the first page holds no items, and hidden once items arrive.
     */
    private View emptyView;
    private PublishMusicPresenter presenter;

    public CollectMusicDataSource(Context context, View view) {
        presenter = new PublishMusicPresenter(context);
        this.emptyView = view;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        KQLog.d(TAG, "onRefresh");
        // A refresh always restarts paging from the first page.
        mCurrentPage = 1;
        getData(mCurrentPage, refreshLayout);
    }

    /**
     * 获取数据
     */
    public void getData(int currentPage, RefreshLayout refreshLayout) {
        // Marked before the request so a load-more triggered meanwhile is rejected.
        mIsRefreshing = true;
        presenter.getCollectMusic(currentPage);
        // The presenter keeps only one collect-music listener. The response arrives later on the
        // main thread, so this listener, set after the request, still receives it. A later
        // onLoadMore call would replace it.
        presenter.setOnCollectMusicListener(new PublishMusicPresenter.OnCollectMusicListener() {
            @Override
            public void onBackSuccess(MusicListBean data) {
                mIsRefreshing = false;
                // An empty first page clears the list and shows the empty view. An empty later page only stops further
                // refreshing.
                if (data.music_list == null || data.music_list.size() == 0) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshWithNoMoreData();
                    }
                    if (currentPage == 1) {
                        mAdpter.clear();
                        mDatas.clear();
                        mAdpter.syncDatas(mDatas);
                        ViewUtils.showView(emptyView);
                    }
                    return;
                }
                // Reached only with at least one item, so the empty placeholder is hidden.
                ViewUtils.hideView(emptyView);
                KQLog.d(TAG, "onRefresh size:" + data.music_list.size());
                // A successful fill counts as page 1, so the next load-more asks for page 2.
                mCurrentPage = 1;
                mAdpter.clear();
                mDatas.clear();
                // Any playing preview is stopped before the old items are discarded.
                SingleMusicPlayer.getInstance().releasePlayer();
                for (MusicFileBean bean : data.music_list) {
                    mDatas.add(bean);
                }
                mAdpter.syncDatas(mDatas);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onBackError(ApiException apiException) {
                mIsRefreshing = false;
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        KQLog.d(TAG, "onLoadMore");
        // Paging is refused during a refresh, so appended items cannot mix with a list that is
        // about to be replaced.
        if (mIsRefreshing) {
            refreshLayout.finishLoadMore(false);
            return;
        }
        // Requests the following page, for example page 3 when mCurrentPage is 2. The counter only
        // advances once that page actually returns items.
        presenter.getCollectMusic(mCurrentPage + 1);
        presenter.setOnCollectMusicListener(new PublishMusicPresenter.OnCollectMusicListener() {
            @Override
            public void onBackSuccess(MusicListBean data) {
                if (data.music_list == null || data.music_list.size() == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                // Advanced only on a non-empty page, so a failed or empty request retries the same
                // page next time.
                mCurrentPage++;
                for (int i = 0, size = data.music_list.size(); i < size; i++) {
                    mDatas.add(data.music_list.get(i));
                }
                mAdpter.syncDatas(mDatas);
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onBackError(ApiException apiException) {
                refreshLayout.finishLoadMore(false);
            }
        });
    }
}

// Stand-in for com.scwang.smartrefresh.layout (SmartRefreshLayout 1.x): a small working replacement written from this app's calls.
package com.scwang.smartrefresh.layout.api;

/**
 * What refresh and load-more listeners get to end the run they started.
 */
public interface RefreshLayout {

    void finishRefresh();

    void finishRefresh(int delayed);

    void finishRefresh(boolean success);

    void finishRefreshWithNoMoreData();

    void finishLoadMore();

    void finishLoadMore(int delayed);

    void finishLoadMore(boolean success);

    void finishLoadMoreWithNoMoreData();
}

// Stand-in for com.scwang.smartrefresh.layout (SmartRefreshLayout 1.x): a small working replacement written from this app's calls.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish,
    PullUpToLoad,
    ReleaseToLoad,
    Loading,
    LoadFinish
}

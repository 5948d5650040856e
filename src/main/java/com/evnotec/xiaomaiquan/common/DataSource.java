/*
 * Abstract base for a list data source that receives pull-to-refresh and load-more callbacks. It
 * keeps loaded items in mDatas and works with the adapter given through setAdpter, and subclasses
 * implement both callbacks.
 */
package com.evnotec.xiaomaiquan.common;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public abstract  class DataSource<T> implements OnRefreshListener,OnLoadMoreListener {

    protected EasyRecycleViewAdapter mAdpter;
    protected final String TAG = getClass().getSimpleName();
    protected   ArrayList<T> mDatas = new ArrayList<>();


    public void setAdpter(EasyRecycleViewAdapter adpter) {
        mAdpter = adpter;
    }
}

/*
 * Same refresh and load-more pattern with strings. Refresh replaces mDatas with ten empty strings
 * and load-more appends ten more. Each then syncs the full list to mAdpter and finishes the
 * gesture after 1000 ms.
 */
package com.evnotec.xiaomaiquan.moudle.user.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.evnotec.xiaomaiquan.common.DataSource;

public class UserDetailDataSource extends DataSource<String> {

    private Context mContext;

    public void setContext(Context context) {
        this.mContext = context;
    }
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        //模拟网络请求数据
        for (int i = 0; i < 10; i++) {
            // Appending accumulates, so a refresh followed by two load-mores leaves 30 entries.
            mDatas.add("");
        }
        mAdpter.syncDatas(mDatas);
        refreshLayout.finishLoadMore(1000);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mDatas.clear();
        //模拟网络请求数据
        for (int i = 0; i < 10; i++) {
            mDatas.add("");
        }
        mAdpter.syncDatas(mDatas);
        refreshLayout.finishRefresh(1000);
    }

}

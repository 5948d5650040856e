/*
 * Feeds placeholder UserLikeBean lists to the adapter held by DataSource in answer to
 * SmartRefreshLayout refresh and load-more gestures. Both callbacks build one type-1002 bean
 * followed by ten type-1001 beans, push the whole list through syncDatas, then finish the gesture
 * after a 1000 ms delay. Refresh clears the list first, while load-more appends.
 */
package com.evnotec.xiaomaiquan.moudle.user.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.evnotec.xiaomaiquan.bean.UserLikeBean;
import com.evnotec.xiaomaiquan.common.DataSource;

public class LikesDataSource extends DataSource<UserLikeBean> {

    private Context mContext;

    public void setContext(Context context) {
        this.mContext = context;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        //模拟网络请求数据
        UserLikeBean userLikeBean = new UserLikeBean();
        userLikeBean.setType(1002);
        // Nothing is cleared here. After a refresh and one load-more, the list holds 22 beans,
        // with the type-1002 beans at indexes 0 and 11.
        mDatas.add(userLikeBean);
        for (int i = 0; i < 10; i++) {
            UserLikeBean bean = new UserLikeBean();
            bean.setType(1001);
            mDatas.add(bean);
        }
        mAdpter.syncDatas(mDatas);
        refreshLayout.finishLoadMore(1000);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Clearing first means a refresh always leaves exactly 11 beans.
        mDatas.clear();
        UserLikeBean userLikeBean = new UserLikeBean();
        userLikeBean.setType(1002);
        mDatas.add(userLikeBean);
        for (int i = 0; i < 10; i++) {
            UserLikeBean bean = new UserLikeBean();
            bean.setType(1001);
            mDatas.add(bean);
        }
        mAdpter.syncDatas(mDatas);
        refreshLayout.finishRefresh(1000);
    }


}

// Stand-in for com.scwang.smartrefresh.layout (SmartRefreshLayout 1.x): a small working replacement written from this app's calls.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * The footer under the content: one line of text telling the load-more state.
 */
public class ClassicsFooter extends TextView {

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0xff666666);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        setPadding(0, padding, 0, padding);
        update(RefreshState.None, true, false);
    }

    public void update(RefreshState state, boolean success, boolean noMoreData) {
        if (noMoreData) {
            setText("没有更多数据了");
        } else if (state == RefreshState.ReleaseToLoad) {
            setText("释放立即加载");
        } else if (state == RefreshState.Loading) {
            setText("正在加载...");
        } else if (state == RefreshState.LoadFinish) {
            setText(success ? "加载完成" : "加载失败");
        } else {
            setText("上拉加载更多");
        }
    }
}

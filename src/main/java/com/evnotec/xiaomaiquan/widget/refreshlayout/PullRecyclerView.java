/*
 * Wraps a RecyclerView in a SmartRefreshLayout inflated from a layout resource. It turns the
 * layout's pull-down refresh and pull-up load-more callbacks into one listener call that carries a
 * mode. The host sets the layout manager, the adapter and the enable flags through pass-through
 * setters. When the listener fires, the host loads data and then calls onRefreshCompleted with the
 * same mode, which stops the header or footer and updates the no-more-data flag. Every constructor
 * runs initView first, because all setters use the inflated views.
 */
package com.evnotec.xiaomaiquan.widget.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.evnotec.xiaomaiquan.R;

/**
 * 描 述：自定义可上拉下拉的RecyclerView
 */
public class PullRecyclerView extends LinearLayout implements OnRefreshListener, OnLoadMoreListener {

    //            MODE_PULL_TO_START = 下拉
    public static final int MODE_PULL_TO_START = 0;
    //            MODE_PULL_TO_END   = 上拉
    public static final int MODE_PULL_TO_END = 1;

    /**
     * Values written to currentState: idle after completion, 2 while a pull-down refresh is being
     * handled, and 3 while a load-more is being handled.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PULL_TO_START = 2;
    public static final int STATE_PULL_TO_END = 3;

    // 是否开启下拉
    private boolean enablePullToStart = true;
    // 是否开启上拉
    private boolean enablePullToEnd;
    // UI
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView mRecyclerView;
    // RecyclerView的布局管理器
    private RecyclerView.LayoutManager layoutManager;
    // RecyclerView的动画
    private RecyclerView.ItemAnimator itemAnimator;
    // RecyclerView的Adapter
    private BaseListAdapter adapter;
    /**
     * Stays null until setOnPullRecyclerViewListener is called; while it is null, pulls forward
     * nothing and currentState is left unchanged.
     */
    private OnPullRecyclerViewListener listener;

    private int currentState = STATE_IDLE;

    /**
     * Single callback for both directions: mode is MODE_PULL_TO_START for refresh or
     * MODE_PULL_TO_END for load more, and the same value should be passed back to
     * onRefreshCompleted.
     */
    public interface OnPullRecyclerViewListener {
        void onRefresh(int mode);
    }

    public PullRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PullRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the findViewById calls below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.widget_pull_recyclerview_layout, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Releasing the footer triggers load more once it has been pulled to half its height.
        refreshLayout.setFooterTriggerRate(0.5f);
        // This view handles both SmartRefreshLayout callbacks itself and forwards them to the
        // listener.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.autoLoadMore();
    }


    /**
     * 判断是否已接近列表末尾，需要加载更多
     */

    private boolean checkedIsNeedLoadMore() {
        int lastVisibleItem = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] lastPositions =
                    staggeredGridLayoutManager.findLastCompletelyVisibleItemPositions((int[]) null);
            lastVisibleItem = lastPositions[lastPositions.length - 1];
        }
        return adapter.getItemCount() - lastVisibleItem <= 5 && enablePullToEnd;
    }

    /**
     * 设置RecyclerView的布局管理器
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // The field copy is what getLayoutManager returns.
        this.layoutManager = layoutManager;
        mRecyclerView.setLayoutManager(layoutManager);
    }


    /**
     * 设置RecyclerView的动画
     */
    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        this.itemAnimator = itemAnimator;
        mRecyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * 设置RecyclerView的分隔符
     */
    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * 是否开启下拉刷新
     */
    public void setEnablePullToStart(boolean enable) {
        this.enablePullToStart = enable;
        refreshLayout.setEnableRefresh(enable);
    }

    /**
     * 是否开始上拉加载
     */
    public void setEnablePullToEnd(boolean enable) {
        // onRefreshCompleted also reads this flag, so turning it off makes completion skip every
        // footer update.
        this.enablePullToEnd = enable;
        refreshLayout.setEnableLoadMore(enable);
    }

    /**
     * 设置RecyclerView的Adapter
     */
    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
        mRecyclerView.setAdapter(adapter);
    }

    public void onRefreshCompleted(int type) {
        // Any state other than 4 counts as more data may follow, so this overload always finishes
        // without the no-more-data mark.
        onRefreshCompleted(type, 1);
    }

    /**
     * 完成刷新，state 为 4 表示没有更多数据
     */
    public void onRefreshCompleted(int type, int state) {
        // Reset before branching, so the view is idle whichever mode completes.
        currentState = STATE_IDLE;
        // A pull-down refresh reloads from the start, so the no-more-data flag is recomputed:
        // state 4 sets it, and any other value clears it so load more works again after an earlier
        // end.
        if (type == MODE_PULL_TO_START) {
            refreshLayout.finishRefresh();
            if (enablePullToEnd) {
                if (state == 4) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    refreshLayout.setNoMoreData(true);
                } else {
                    refreshLayout.setNoMoreData(false);
                    refreshLayout.finishLoadMore(true);
                }
            }
        } else {
            // A load-more finishes only the footer and leaves the header untouched; the
            // no-more-data mark comes only from finishLoadMoreWithNoMoreData when state is 4.
            if (enablePullToEnd) {
                if (state == 4) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore(true);
                }
            }
        }

    }

    public void setOnPullRecyclerViewListener(OnPullRecyclerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Fires the refresh callback from code, without the pull gesture or the header animation.
     */
    public void onRefresh() {
        if (listener != null) {
            currentState = STATE_PULL_TO_START;
            listener.onRefresh(MODE_PULL_TO_START);
        }
    }


    /**
     * Header pull released; forwarded as MODE_PULL_TO_START, the same as onRefresh().
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (listener != null) {
            currentState = STATE_PULL_TO_START;
            listener.onRefresh(MODE_PULL_TO_START);
        }
    }

    /**
     * Footer pull or auto load-more; forwarded as MODE_PULL_TO_END.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (listener != null) {
            currentState = STATE_PULL_TO_END;
            listener.onRefresh(MODE_PULL_TO_END);
        }
    }

    /**
     * Exposes the layout for settings this class does not wrap.
     */
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}

/*
 * A pull-to-refresh layout that builds its own RecyclerView with a vertical LinearLayoutManager
 * filling the whole layout, so callers only supply an adapter and a data source. Every constructor
 * chains to the three-argument one, which sets header, footer and drag behaviour before adding the
 * list.
 */
package com.evnotec.xiaomaiquan.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.evnotec.xiaomaiquan.moudle.meet.MeetRefreshHeader;

/**
 * 通过SmartRefreshLayout 下拉刷新和RecycleView 展示数据源
 */
public class SmartRefreshRecycleView extends SmartRefreshLayout {

    protected RecyclerView mRecycleView;
    protected EasyRecycleViewAdapter mAdapter;

    public SmartRefreshRecycleView(Context context) {
        this(context, null);
    }

    public SmartRefreshRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
        initView();
    }

    private void initConfig() {
        setHeaderMaxDragRate(1.5f);
        // With these three flags off, the list stays in place while the header or footer is shown
        // and after refreshing ends.
        setEnableHeaderTranslationContent(false);
        setEnableFooterTranslationContent(false);
        setEnableScrollContentWhenRefreshed(false);
        setRefreshHeader(new MeetRefreshHeader(getContext()));
        setRefreshFooter(new ClassicsFooter(getContext()));
    }

    private void initView() {
        mRecycleView = new RecyclerView(getContext());
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mRecycleView, layoutParams);
    }

    public void scrollToPosition(int position) {
        mRecycleView.scrollToPosition(position);
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        super.setOverScrollMode(overScrollMode);
        // The platform View constructor calls setOverScrollMode before this class's fields are
        // set, so the list can still be null here.
        if (mRecycleView != null) {
            mRecycleView.setOverScrollMode(overScrollMode);
        }
    }

    public void setAdapter(EasyRecycleViewAdapter adapter) {
        mRecycleView.setAdapter(adapter);
        // Kept so getAdapter returns the same object the list is using.
        this.mAdapter = adapter;
    }

    /**
     * One DataSource serves both refresh and load-more, so it must implement both listener types.
     */
    public void setRefreshAndMoreListener(DataSource loadSource) {
        setOnRefreshListener(loadSource);
        setOnLoadMoreListener(loadSource);
    }

    public RecyclerView getRecycleView() {
        return mRecycleView;
    }

    public EasyRecycleViewAdapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(@Nullable RecyclerView.LayoutManager layout) {
        // Replaces the default linear manager set in initView.
        mRecycleView.setLayoutManager(layout);
    }

}

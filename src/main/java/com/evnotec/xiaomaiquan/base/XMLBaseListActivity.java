/*
 * Activity base for pull-to-refresh lists. initView finds the pull recycler view, gives it a
 * material refresh header, registers this activity as its pull listener, and backs it with a
 * ListAdapter over modules. The inner adapter forwards header, footer, item holder and view-type
 * requests to overridable activity methods, so a subclass must supply only onCreateItemView.
 */
package com.evnotec.xiaomaiquan.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;
import com.evnotec.xiaomaiquan.widget.refreshlayout.BaseListAdapter;
import com.evnotec.xiaomaiquan.widget.refreshlayout.MaterialHeader;
import com.evnotec.xiaomaiquan.widget.refreshlayout.MyPullRecyclerView;
import com.evnotec.xiaomaiquan.widget.refreshlayout.PullRecyclerView;

import java.util.ArrayList;

public abstract class XMLBaseListActivity<T> extends XMLBaseActivity implements PullRecyclerView.OnPullRecyclerViewListener {

    protected MyPullRecyclerView mPullRecyclerView;
    protected XMLBaseListActivity<T>.ListAdapter adapter;
    protected ArrayList<T> modules = new ArrayList<>();

    public class ListAdapter extends BaseListAdapter<T> {

        public ListAdapter(ArrayList<T> modules) {
            super(modules);
        }

        @Override
        protected View onCreateHeaderView(ViewGroup parent) {
            return XMLBaseListActivity.this.onCreateHeaderView(parent);
        }

        @Override
        protected View onCreateFooterView(ViewGroup parent) {
            return XMLBaseListActivity.this.onCreateFooterView(parent);
        }

        @Override
        protected EasyRecycleViewHolder onCreateItemView(ViewGroup parent, int viewType) {
            return XMLBaseListActivity.this.onCreateItemView(parent, viewType);
        }

        @Override
        protected int getItemViewTypeWithPosition(int position) {
            return XMLBaseListActivity.this.getItemViewTypeWithPosition(position);
        }
    }

    @Override
    protected void initView() {
        // The layout set in setContentView must contain a MyPullRecyclerView with this id, or the
        // cast or the calls that follow fail.
        mPullRecyclerView = (MyPullRecyclerView) findViewById(com.evnotec.xiaomaiquan.R.id.mPullRecyclerView);
        mPullRecyclerView.getRefreshLayout().setRefreshHeader(new MaterialHeader(getContext()));
        mPullRecyclerView.setOnPullRecyclerViewListener(this);
        adapter = new ListAdapter(modules);
        // The layout manager and animator come from overridable factory methods, by default a
        // vertical LinearLayoutManager and DefaultItemAnimator.
        mPullRecyclerView.setLayoutManager(getLayoutManager());
        mPullRecyclerView.setItemAnimator(getItemAnimator());
        mPullRecyclerView.setAdapter(adapter);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    public RecyclerView.ItemAnimator getItemAnimator(){
       return new DefaultItemAnimator();
    }

    protected View onCreateHeaderView(ViewGroup parent) {
        // Returning null means no header view is supplied to the adapter; the footer default works
        // the same way.
        return null;
    }

    protected View onCreateFooterView(ViewGroup parent) {
        return null;
    }

    protected abstract EasyRecycleViewHolder onCreateItemView(ViewGroup parent, int viewType);

    protected int getItemViewTypeWithPosition(int position) {
        // All items share view type 0 unless a subclass overrides this.
        return 0;
    }

    @Override
    public void onRefresh(int loadMode) {

    }
}

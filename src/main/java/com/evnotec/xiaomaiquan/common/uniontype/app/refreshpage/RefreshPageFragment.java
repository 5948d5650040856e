/*
 * Builds a pull-to-refresh list page. onCreateView inflates a layout holding a SmartRefreshLayout
 * and a RecyclerView. onViewCreated wires the adapter's load-more and up-fetch callbacks and the
 * refresh listener to the presenter, then creates a fresh presenter that starts the initial
 * request. The presenter calls back into the public show, empty-view, load-more and finishRefresh
 * methods, each of which does nothing while the view fields are null. The presenter is aborted and
 * dropped in onDestroyView and in onDestroy, so late results never reach a destroyed view.
 */
package com.evnotec.xiaomaiquan.common.uniontype.app.refreshpage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.RealLifecycleFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.idonans.lang.util.ContextUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.evnotec.xiaomaiquan.common.uniontype.Host;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
@Deprecated
public abstract class RefreshPageFragment<T extends RefreshPagePresenter> extends RealLifecycleFragment {

    // These three fields are assigned in onViewCreated and are null before it runs, which is why
    // every public update method checks them.
    protected SmartRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected UnionTypeAdapter mUnionTypeAdapter;

    // Replaced by resetRefreshPagePresenter and set to null by clearRefreshPagePresenter; the
    // listeners check it for null because they can fire while no presenter exists.
    protected T mRefreshPagePresenter;

    /**
     * override when custom RefreshPagePresenter.
     *
     * @return instance of custom RefreshPagePresenter
     */
    @UiThread
    protected abstract T newRefreshPagePresenterInstance();

    /**
     * @return return true when the back event has been consumed.
     */
    @UiThread
    public boolean onBackPressed() {
        // The default does not consume the event, so the hosting activity performs its normal back
        // handling.
        return false;
    }

    @LayoutRes
    protected int getSimpleCustomLayout() {
        return com.evnotec.xiaomaiquan.R.layout.fragment_common_uniontype_refresh_page;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false the container only supplies layout params, so when the host
        // passes null a throwaway FrameLayout provides them.
        if (container == null) {
            container = new FrameLayout(ContextUtil.getContext());
        }
        return inflater.inflate(getSimpleCustomLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The layout from getSimpleCustomLayout must contain refresh_layout and recycler_view, or
        // the calls below fail on a null view.
        mRefreshLayout = view.findViewById(com.evnotec.xiaomaiquan.R.id.refresh_layout);
        mRecyclerView = view.findViewById(com.evnotec.xiaomaiquan.R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = createRecyclerViewLayoutManager(view.getContext());
        //noinspection ConstantConditions
        mRecyclerView.setLayoutManager(layoutManager);
        mUnionTypeAdapter = createUnionTypeAdapter(mRecyclerView);

        boolean supportLoadPrePage = supportLoadPrePage();
        boolean supportLoadNextPage = supportLoadNextPage();

        mUnionTypeAdapter.setEnableLoadMore(supportLoadNextPage);
        mUnionTypeAdapter.setUpFetchEnable(supportLoadPrePage);

        // Both thresholds are fixed at 5 here; onViewCreatedCustomConfig runs later, so an
        // override can change them there.
        mUnionTypeAdapter.setPreLoadNumber(5);
        mUnionTypeAdapter.setStartUpFetchPosition(5);

        // Load-more is registered only when next-page paging is supported, and each trigger asks
        // the presenter for the next page.
        if (supportLoadNextPage) {
            mUnionTypeAdapter.setOnLoadMoreListener(() -> {
                if (mRefreshPagePresenter != null) {
                    mRefreshPagePresenter.startNextPageRequest();
                }
            }, mRecyclerView);
        }

        // With previous pages supported, both pull-to-refresh and up-fetch load the earlier page.
        // Otherwise pull-to-refresh reruns the initial request with resetView false, so the
        // current list stays until the result replaces it.
        if (supportLoadPrePage) {
            mRefreshLayout.setOnRefreshListener(layout -> {
                if (mRefreshPagePresenter != null) {
                    mRefreshPagePresenter.startPrePageRequest();
                }
            });

            mUnionTypeAdapter.setUpFetchListener(() -> {
                if (mRefreshPagePresenter != null) {
                    mRefreshPagePresenter.startPrePageRequest();
                }
            });
        } else {
            mRefreshLayout.setOnRefreshListener(layout -> {
                if (mRefreshPagePresenter != null) {
                    mRefreshPagePresenter.startInitRequest(false);
                }
            });
        }
        // The adapter is attached only after its paging options and listeners are set.
        mRecyclerView.setAdapter(mUnionTypeAdapter);

        onViewCreatedCustomConfig(view, savedInstanceState);

        // The presenter is created last, so the adapter and refresh layout already exist when
        // startInitRequest(true) shows the loading state.
        resetRefreshPagePresenter();
    }

    protected boolean supportLoadPrePage() {
        return false;
    }

    protected boolean supportLoadNextPage() {
        return true;
    }

    /**
     * 此时 mRefreshPagePresenter 不可用
     */
    protected void onViewCreatedCustomConfig(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops results from reaching a destroyed view. The repeated call in
        // onDestroy does nothing once the field is null.
        clearRefreshPagePresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearRefreshPagePresenter();
    }

    @UiThread
    protected RecyclerView.LayoutManager createRecyclerViewLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @UiThread
    protected UnionTypeAdapter createUnionTypeAdapter(RecyclerView recyclerView) {
        return new UnionTypeAdapter(
                Host.Factory.create(this)
                , recyclerView
        );
    }

    @UiThread
    protected void resetRefreshPagePresenter() {
        // Aborting the old presenter makes its getView return null and clears its request holders,
        // so stale results are dropped.
        if (mRefreshPagePresenter != null) {
            mRefreshPagePresenter.setAbort();
            mRefreshPagePresenter = null;
        }

        // The subclass must return a non-null presenter, because it is used on the next line.
        mRefreshPagePresenter = newRefreshPagePresenterInstance();

        mRefreshPagePresenter.startInitRequest(true);
    }

    @UiThread
    protected void clearRefreshPagePresenter() {
        if (mRefreshPagePresenter != null) {
            mRefreshPagePresenter.setAbort();
            mRefreshPagePresenter = null;
        }
    }

    /**
     * override when custom empty loading view.
     */
    @NonNull
    @UiThread
    protected View createEmptyLoadingView() {
        // A throwaway parent supplies layout params, as in onCreateView; each call inflates a new
        // view, so each setEmptyView call receives a fresh instance.
        FrameLayout parent = new FrameLayout(ContextUtil.getContext());
        return getLayoutInflater().inflate(com.evnotec.xiaomaiquan.R.layout.common_uniontype_refresh_page_empty_loading_view, parent, false);
    }

    /**
     * override when custom empty load fail view.
     */
    @NonNull
    @UiThread
    protected View createEmptyLoadFailView() {
        FrameLayout parent = new FrameLayout(ContextUtil.getContext());
        return getLayoutInflater().inflate(com.evnotec.xiaomaiquan.R.layout.common_uniontype_refresh_page_empty_load_fail_view, parent, false);
    }

    /**
     * override when custom default empty view.
     */
    @NonNull
    @UiThread
    protected View createEmptyDefaultView() {
        FrameLayout parent = new FrameLayout(ContextUtil.getContext());
        return getLayoutInflater().inflate(com.evnotec.xiaomaiquan.R.layout.common_uniontype_refresh_page_empty_default_view, parent, false);
    }

    // set empty view as loading
    @UiThread
    public void setEmptyViewAsLoading() {
        if (mUnionTypeAdapter != null) {
            mUnionTypeAdapter.setEmptyView(createEmptyLoadingView());
        }
    }

    // set empty view as load fail
    @UiThread
    public void setEmptyViewAsLoadFail() {
        if (mUnionTypeAdapter != null) {
            mUnionTypeAdapter.setEmptyView(createEmptyLoadFailView());
        }
    }

    @UiThread
    public void setEmptyViewAsDefault() {
        if (mUnionTypeAdapter != null) {
            mUnionTypeAdapter.setEmptyView(createEmptyDefaultView());
        }
    }

    // The whole list is replaced; startInitRequest(true) passes null here to reset the list before
    // loading.
    public void showInitPageData(@Nullable List<UnionTypeDataObject> dataList) {
        if (mUnionTypeAdapter != null) {
            mUnionTypeAdapter.setNewData(dataList);
        }
    }

    public void showPrePageData(@Nullable List<UnionTypeDataObject> dataList) {
        // A null or empty earlier page is ignored; otherwise the items are inserted at index 0 in
        // their given order.
        if (mUnionTypeAdapter != null && dataList != null && !dataList.isEmpty()) {
            mUnionTypeAdapter.addData(0, dataList);
        }
    }

    public void showNextPageData(@Nullable List<UnionTypeDataObject> dataList) {
        if (mUnionTypeAdapter != null && dataList != null && !dataList.isEmpty()) {
            mUnionTypeAdapter.addData(dataList);
        }
    }

    public void setLoadMoreEnd() {
        // With no argument, this is the same as setLoadMoreEnd(true).
        setLoadMoreEnd(true);
    }

    public void setLoadMoreEnd(boolean gone) {
        if (mUnionTypeAdapter != null) {
            mUnionTypeAdapter.loadMoreEnd(gone);
        }
    }

    public void setLoadMoreFail() {
        if (mUnionTypeAdapter != null) {
            mUnionTypeAdapter.loadMoreFail();
        }
    }

    public void setLoadMoreComplete() {
        if (mUnionTypeAdapter != null) {
            mUnionTypeAdapter.loadMoreComplete();
        }
    }

    public void setEnableLoadMore(boolean enable) {
        if (mUnionTypeAdapter != null) {
            mUnionTypeAdapter.setEnableLoadMore(enable);
        }
    }

    public void finishRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
        }
    }

}

// Stand-in for com.idonans.dynamic (idonans dynamic library): a small working replacement written from this app's calls.
package com.idonans.dynamic.page;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.dynamic.uniontype.loadingstatus.UnionTypeLoadingStatus;
import com.idonans.uniontype.UnionTypeAdapter;
import com.idonans.uniontype.UnionTypeItemObject;

import java.util.Collection;
import java.util.Collections;

/**
 * A PageView over a UnionTypeAdapter: one status row above the content for the first page
 * (loading, failed, empty) and one below it for the next pages (load more, failed, no more).
 * The view starts in the first-page loading state. Failed and empty rows retry on click; the
 * load-more row asks the presenter for the next page when it is bound.
 */
public class UnionTypeStatusPageView implements PageView<UnionTypeItemObject> {

    private static final int GROUP_INIT_STATUS = 1;
    private static final int GROUP_CONTENT = 2;
    private static final int GROUP_NEXT_PAGE_STATUS = 3;

    private final UnionTypeAdapter mAdapter;
    private final boolean mClearContentOnInitLoading;
    @Nullable
    private PagePresenter<UnionTypeItemObject, ?> mPresenter;

    public UnionTypeStatusPageView(@NonNull UnionTypeAdapter adapter) {
        this(adapter, false);
    }

    /**
     * @param clearContentOnInitLoading true to remove the shown content when a first-page load
     *                                  starts, instead of keeping it until the result replaces it
     */
    public UnionTypeStatusPageView(@NonNull UnionTypeAdapter adapter, boolean clearContentOnInitLoading) {
        mAdapter = adapter;
        mClearContentOnInitLoading = clearContentOnInitLoading;
        showInitLoading();
    }

    public UnionTypeAdapter getAdapter() {
        return mAdapter;
    }

    public void setPresenter(@Nullable PagePresenter<UnionTypeItemObject, ?> presenter) {
        mPresenter = presenter;
    }

    public boolean hasPageContent() {
        return mAdapter.getData().getGroupItemCount(GROUP_CONTENT) > 0;
    }

    private void setStatus(int group, int unionType, @Nullable Runnable action) {
        mAdapter.setGroupItems(group, Collections.singletonList(new UnionTypeItemObject(unionType, action)));
    }

    private Runnable retryInit() {
        return () -> {
            PagePresenter<UnionTypeItemObject, ?> presenter = mPresenter;
            if (presenter != null) {
                presenter.requestInit(true);
            }
        };
    }

    private Runnable nextPage(boolean force) {
        return () -> {
            PagePresenter<UnionTypeItemObject, ?> presenter = mPresenter;
            if (presenter != null) {
                presenter.requestNextPage(force);
            }
        };
    }

    @Override
    public void showInitLoading() {
        if (mClearContentOnInitLoading) {
            mAdapter.clearGroupItems(GROUP_CONTENT);
        }
        mAdapter.clearGroupItems(GROUP_NEXT_PAGE_STATUS);
        setStatus(GROUP_INIT_STATUS, UnionTypeLoadingStatus.UNION_TYPE_LOADING_STATUS_LOADING_LARGE, null);
    }

    @Override
    public void hideInitLoading() {
        mAdapter.clearGroupItems(GROUP_INIT_STATUS);
    }

    /**
     * Replaces the content (diffed in place). A non-empty first page gets the load-more row when
     * the presenter loads next pages.
     */
    @Override
    public void onInitDataLoad(@NonNull Collection<UnionTypeItemObject> items) {
        mAdapter.setGroupItems(GROUP_CONTENT, items);
        PagePresenter<UnionTypeItemObject, ?> presenter = mPresenter;
        if (!items.isEmpty() && presenter != null && presenter.isNextPageEnable()) {
            setStatus(GROUP_NEXT_PAGE_STATUS, UnionTypeLoadingStatus.UNION_TYPE_LOADING_STATUS_LOAD_MORE, nextPage(false));
        } else {
            mAdapter.clearGroupItems(GROUP_NEXT_PAGE_STATUS);
        }
    }

    @Override
    public void onInitDataEmpty() {
        setStatus(GROUP_INIT_STATUS, UnionTypeLoadingStatus.UNION_TYPE_LOADING_STATUS_EMPTY, retryInit());
    }

    @Override
    public void onInitDataLoadFail(@NonNull Throwable error) {
        setStatus(GROUP_INIT_STATUS, UnionTypeLoadingStatus.UNION_TYPE_LOADING_STATUS_LOAD_FAIL_LARGE, retryInit());
    }

    @Override
    public void showNextPageLoading() {
        UnionTypeItemObject current = mAdapter.getGroupItem(GROUP_NEXT_PAGE_STATUS, 0);
        if (current == null || current.unionType != UnionTypeLoadingStatus.UNION_TYPE_LOADING_STATUS_LOAD_MORE) {
            setStatus(GROUP_NEXT_PAGE_STATUS, UnionTypeLoadingStatus.UNION_TYPE_LOADING_STATUS_LOAD_MORE, nextPage(false));
        }
    }

    /**
     * Appends the page. After a non-empty page the load-more row is put anew, so it is bound
     * again (and asks for the following page) if it is still on screen.
     */
    @Override
    public void onNextPageDataLoad(@NonNull Collection<UnionTypeItemObject> items) {
        mAdapter.appendGroupItems(GROUP_CONTENT, items);
        if (!items.isEmpty()) {
            setStatus(GROUP_NEXT_PAGE_STATUS, UnionTypeLoadingStatus.UNION_TYPE_LOADING_STATUS_LOAD_MORE, nextPage(false));
        }
    }

    @Override
    public void onNextPageDataEmpty() {
        setStatus(GROUP_NEXT_PAGE_STATUS, UnionTypeLoadingStatus.UNION_TYPE_LOADING_STATUS_NO_MORE_DATA, nextPage(true));
    }

    @Override
    public void onNextPageDataLoadFail(@NonNull Throwable error) {
        setStatus(GROUP_NEXT_PAGE_STATUS, UnionTypeLoadingStatus.UNION_TYPE_LOADING_STATUS_LOAD_FAIL_SMALL, nextPage(true));
    }

}

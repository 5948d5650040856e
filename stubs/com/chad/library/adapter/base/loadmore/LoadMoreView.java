// Stand-in for com.chad.library.adapter.base (BaseRecyclerViewAdapterHelper 2.x): a small working replacement written from this app's calls.
package com.chad.library.adapter.base.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The row after the last item while more items can be loaded. Its layout holds three views, of
 * which the one for the current status is shown: loading, failed (tap to retry) or end.
 */
public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    public void convert(View row, int status) {
        int shown = status == STATUS_FAIL ? getLoadFailViewId()
                : status == STATUS_END ? getLoadEndViewId() : getLoadingViewId();
        for (int id : new int[]{getLoadingViewId(), getLoadFailViewId(), getLoadEndViewId()}) {
            View view = row.findViewById(id);
            if (view != null) {
                view.setVisibility(id == shown ? View.VISIBLE : View.GONE);
            }
        }
    }
}

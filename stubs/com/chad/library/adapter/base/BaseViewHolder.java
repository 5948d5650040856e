// Stand-in for com.chad.library.adapter.base (BaseRecyclerViewAdapterHelper 2.x): a small working replacement written from this app's calls.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder that finds and keeps its child views by id, and passes clicks on chosen children
 * to the adapter's child click listeners.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    BaseQuickAdapter<?, ?> mAdapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder addOnClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(v -> {
                BaseQuickAdapter.OnItemChildClickListener listener = mAdapter == null ? null : mAdapter.getOnItemChildClickListener();
                if (listener != null) {
                    listener.onItemChildClick(mAdapter, v, getLayoutPosition() - mAdapter.getHeaderLayoutCount());
                }
            });
        }
        return this;
    }

    public BaseViewHolder addOnLongClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnLongClickListener(v -> {
                BaseQuickAdapter.OnItemChildLongClickListener listener = mAdapter == null ? null : mAdapter.getOnItemChildLongClickListener();
                return listener != null
                        && listener.onItemChildLongClick(mAdapter, v, getLayoutPosition() - mAdapter.getHeaderLayoutCount());
            });
        }
        return this;
    }
}

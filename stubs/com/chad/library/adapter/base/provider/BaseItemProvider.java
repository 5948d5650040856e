// Stand-in for com.chad.library.adapter.base (BaseRecyclerViewAdapterHelper 2.x): a small working replacement written from this app's calls.
package com.chad.library.adapter.base.provider;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Draws the rows of one view type of a MultipleItemRvAdapter.
 */
public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    public abstract int viewType();

    public abstract int layout();

    public abstract void convert(V helper, T data, int position);

    // A click on the row, when the adapter has no item click listener.
    public void onClick(V helper, T data, int position) {
    }
}

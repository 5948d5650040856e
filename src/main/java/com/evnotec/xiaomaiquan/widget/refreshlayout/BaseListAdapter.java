/*
 * Adapts a list of items to a RecyclerView, with an optional header in the first slot and an
 * optional footer in the last, both switched by public flags. When the header shows, every adapter
 * position is one ahead of its list index, so view types, binding and clicks subtract one before
 * reading the list. Subclasses create the item holders and the header and footer views, and may
 * split items into view types. Each bind hands the footer the current load-more state.
 */
package com.evnotec.xiaomaiquan.widget.refreshlayout;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evnotec.xiaomaiquan.common.EasyRecycleViewHolder;

import java.util.ArrayList;

/**
 * 功能说明: 列表解耦拓展例子
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {


    /**
     * Negative, so they stay apart from the default item type 0 that getItemViewTypeWithPosition
     * returns.
     */
    public static final int VIEW_TYPE_HEADER = -2;
    public static final int VIEW_TYPE_FOOTER = -1;

    public ArrayList<T> modules;
    public boolean isHeaderShow;
    public boolean isFooterShow;


    /**
     * One of the IFooterState codes, pushed to the footer holder each time it is bound.
     */
    public int currentLoadMoreState = IFooterState.LOAD_MORE_STATE_IDLE;

    private OnItemClickListener onItemClickListener;


    public BaseListAdapter(ArrayList<T> modules) {
        this.modules = modules;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // The flag check means a type of -2 goes to onCreateItemView while the header is hidden.
        if (isHeaderShow && i == VIEW_TYPE_HEADER) {
            return new HeaderHolder(onCreateHeaderView(viewGroup));
        }

        if (isFooterShow && i == VIEW_TYPE_FOOTER) {
            return new FooterStateViewHolder(onCreateFooterView(viewGroup));
        }

        return onCreateItemView(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        if (isHeaderShow(i) || isFooterShow(i)) {
            // Makes the header and footer span every column of a staggered grid.
            if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams()).setFullSpan(true);
            }
            if (isFooterShow(i)) {
                ((FooterStateViewHolder) viewHolder).onLoadMoreStateChanged(currentLoadMoreState);
            }
        } else {

            // Example: with a header, position 3 reads modules index 2.
            int adapterPosition = isHeaderShow ? i - 1 : i;

            if (viewHolder instanceof EasyRecycleViewHolder) {
                ((EasyRecycleViewHolder) viewHolder).bindData(modules.get(adapterPosition));

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            // Read when the click happens rather than taken from i, so the index
                            // still matches after items move.
                            int position = viewHolder.getAdapterPosition();
                            // the header occupies the first adapter slot
                            int index = isHeaderShow ? position - 1 : position;
                            // Skips clicks whose position no longer points into the list, such as
                            // header slots or removed items.
                            if (index >= 0 && index < modules.size()) {
                                onItemClickListener.OnItemClick(modules.get(index), position);
                            }
                        }
                    }
                });

            }

        }

    }


    public boolean isHeaderShow(int position) {
        return isHeaderShow && position == 0;
    }

    public boolean isFooterShow(int position) {
        // The footer takes the last slot: 5 items with header and footer give 7 slots, so the
        // footer sits at position 6.
        return isFooterShow && position == getItemCount() - 1;
    }


    @Override
    public int getItemCount() {
        return modules.size() + (isHeaderShow ? 1 : 0) + (isFooterShow ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {

        if (isHeaderShow(position)) {
            return VIEW_TYPE_HEADER;
        }

        if (isFooterShow(position)) {
            return VIEW_TYPE_FOOTER;
        }

        // Subclasses receive list indices, not adapter positions.
        return getItemViewTypeWithPosition(isHeaderShow ? position - 1 : position);
    }

    protected abstract EasyRecycleViewHolder onCreateItemView(@NonNull ViewGroup viewGroup, int i);

    protected abstract View onCreateHeaderView(@NonNull ViewGroup viewGroup);

    protected abstract View onCreateFooterView(@NonNull ViewGroup viewGroup);

    /**
     * By default every item shares type 0.
     */
    protected int getItemViewTypeWithPosition(int position) {
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void OnItemClick(T item, int position);
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

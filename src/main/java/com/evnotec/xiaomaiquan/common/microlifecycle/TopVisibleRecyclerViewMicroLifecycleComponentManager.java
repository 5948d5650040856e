package com.evnotec.xiaomaiquan.common.microlifecycle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The active item is the visible one with the lowest adapter position: the first row of a list,
 * the top card of a card stack.
 */
public class TopVisibleRecyclerViewMicroLifecycleComponentManager extends RecyclerViewMicroLifecycleComponentManager {

    public TopVisibleRecyclerViewMicroLifecycleComponentManager(@NonNull RecyclerView recyclerView, @NonNull Lifecycle lifecycle) {
        super(recyclerView, lifecycle);
    }

    @Nullable
    @Override
    protected RecyclerView.ViewHolder findActiveViewHolder(@NonNull List<RecyclerView.ViewHolder> visibleViewHolders) {
        RecyclerView.ViewHolder top = null;
        for (RecyclerView.ViewHolder holder : visibleViewHolders) {
            if (top == null || holder.getAdapterPosition() < top.getAdapterPosition()) {
                top = holder;
            }
        }
        return top;
    }
}

/*
 * Supplies only the choice of active item to RecyclerViewMicroLifecycleComponentManager, which
 * calls findActiveViewHolder before each dispatch and targets RESUMED for the returned holder
 * while the other visible items stay started.
 */
package com.evnotec.xiaomaiquan.common.microlifecycle;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The active item is the visible one whose centre is nearest the list's centre (a paged list's
 * current page); on a tie the lower adapter position wins.
 */
public class CenterRecyclerViewMicroLifecycleComponentManager extends RecyclerViewMicroLifecycleComponentManager {

    public CenterRecyclerViewMicroLifecycleComponentManager(@NonNull RecyclerView recyclerView, @NonNull Lifecycle lifecycle) {
        super(recyclerView, lifecycle);
    }

    @Nullable
    @Override
    protected RecyclerView.ViewHolder findActiveViewHolder(@NonNull List<RecyclerView.ViewHolder> visibleViewHolders) {
        // The centre is in the RecyclerView's own coordinates, the same space as the children's
        // left, top, right and bottom.
        float centerX = mRecyclerView.getWidth() / 2f;
        float centerY = mRecyclerView.getHeight() / 2f;
        RecyclerView.ViewHolder best = null;
        float bestDistance = Float.MAX_VALUE;
        for (RecyclerView.ViewHolder holder : visibleViewHolders) {
            View view = holder.itemView;
            float dx = (view.getLeft() + view.getRight()) / 2f - centerX;
            float dy = (view.getTop() + view.getBottom()) / 2f - centerY;
            // Squared distance keeps the ordering without a square root; e.g. a child centred
            // 100px right of centre and 0px down scores 10000.
            float distance = dx * dx + dy * dy;
            if (distance < bestDistance || (distance == bestDistance && holder.getAdapterPosition() < best.getAdapterPosition())) {
                best = holder;
                bestDistance = distance;
            }
        }
        // Returns null when no item is visible, so no item is resumed.
        return best;
    }
}

package com.evnotec.xiaomaiquan.common.microlifecycle;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Micro lifecycles of RecyclerView items: an item waits until its view is in the list, is started
 * while it is there, resumed while it is the active item ({@link #findActiveViewHolder}) and
 * destroyed once its view leaves the list. The active item is chosen again when the host lifecycle
 * changes, when the list lays out or gains or loses a child, and when scrolling settles.
 */
public abstract class RecyclerViewMicroLifecycleComponentManager extends MicroLifecycleComponentManager {

    protected final RecyclerView mRecyclerView;
    @Nullable
    private RecyclerView.ViewHolder mActiveViewHolder;
    private boolean mDispatchPosted;
    private final Runnable mDispatchRunnable = () -> {
        mDispatchPosted = false;
        dispatchStates();
    };

    public RecyclerViewMicroLifecycleComponentManager(@NonNull RecyclerView recyclerView, @NonNull Lifecycle lifecycle) {
        super(lifecycle);
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    postDispatchStates();
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                postDispatchStates();
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                postDispatchStates();
            }
        });
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> postDispatchStates());
    }

    private void postDispatchStates() {
        if (!mDispatchPosted) {
            mDispatchPosted = true;
            mRecyclerView.post(mDispatchRunnable);
        }
    }

    @Override
    protected void onPrepareDispatch() {
        mActiveViewHolder = findActiveViewHolder(getVisibleViewHolders());
    }

    /**
     * The active item among the visible ones (in child order), or null.
     */
    @Nullable
    protected abstract RecyclerView.ViewHolder findActiveViewHolder(@NonNull List<RecyclerView.ViewHolder> visibleViewHolders);

    /**
     * Items whose view is in the list, shown and at least partly inside the list's bounds.
     */
    private List<RecyclerView.ViewHolder> getVisibleViewHolders() {
        List<RecyclerView.ViewHolder> result = new ArrayList<>();
        Rect bounds = new Rect(0, 0, mRecyclerView.getWidth(), mRecyclerView.getHeight());
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
            if (holder != null && child.getVisibility() == View.VISIBLE
                    && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                    && Rect.intersects(bounds, new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()))) {
                result.add(holder);
            }
        }
        return result;
    }

    @NonNull
    @Override
    protected Lifecycle.State getTargetState(@NonNull MicroLifecycleComponent component) {
        if (!(component instanceof ViewHolderMicroLifecycleComponent)) {
            return Lifecycle.State.DESTROYED;
        }
        RecyclerView.ViewHolder holder = ((ViewHolderMicroLifecycleComponent) component).getViewHolder();
        boolean inList = holder != null && holder.itemView.getParent() == mRecyclerView;
        if (!inList) {
            return component.getState() == Lifecycle.State.INITIALIZED ? Lifecycle.State.INITIALIZED : Lifecycle.State.DESTROYED;
        }
        return holder == mActiveViewHolder ? Lifecycle.State.RESUMED : Lifecycle.State.STARTED;
    }

    /**
     * The micro lifecycle of one RecyclerView item.
     */
    public abstract static class ViewHolderMicroLifecycleComponent extends MicroLifecycleComponent {

        public ViewHolderMicroLifecycleComponent(@NonNull MicroLifecycleComponentManager manager) {
            super(manager);
        }

        @Nullable
        public abstract RecyclerView.ViewHolder getViewHolder();
    }
}

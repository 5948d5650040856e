/*
 * Shows one piece of user content in a SimpleUgcView and ties the view's create, start, resume,
 * pause, stop and destroy calls to a lifecycle for each list item. Each bind hands the UgcInfo to
 * the view and, if the adapter exposes a MicroLifecycleComponentManager, creates one lifecycle
 * component for this holder. That component forwards every step to the view and clears itself from
 * the holder on destroy, so a later bind creates a new one. A delete from the view removes the
 * item from the adapter.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.idonans.lang.util.DimenUtil;
import com.idonans.uniontype.Host;
import com.idonans.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.entity.format.UgcInfo;
import com.evnotec.xiaomaiquan.common.microlifecycle.MicroLifecycleComponentManager;
import com.evnotec.xiaomaiquan.common.microlifecycle.MicroLifecycleComponentManagerHost;
import com.evnotec.xiaomaiquan.common.microlifecycle.RecyclerViewMicroLifecycleComponentManager;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.widget.ugc.SimpleUgcView;

public class SimpleUgcViewHolder extends BaseViewHolder<DataObject<UgcInfo>> {

    /**
     * Bottom insets in pixels, converted from dp once at class load; the classic subclasses use
     * the 72 dp value and the others use 136 dp.
     */
    protected static final int CLASSIC_BOTTOM_INSET = DimenUtil.dp2px(72);
    protected static final int BOTTOM_INSET = DimenUtil.dp2px(136);

    @BindView(R.id.ugc_view)
    SimpleUgcView mUgcView;

    public SimpleUgcViewHolder(@NonNull Host host, int layout) {
        super(host, layout);
        // init uses mUgcView, so it can only run after the base constructor has set up the item
        // view.
        init();
    }

    public SimpleUgcViewHolder(@NonNull Host host, @NonNull View itemView) {
        super(host, itemView);
        init();
    }

    private void init() {
        mUgcView.setOnDeleteListener(this::onRemoveFromAdapter);
    }

    /**
     * 从 adapter 中删除当前数据
     */
    protected void onRemoveFromAdapter() {
        // A negative position means the holder no longer maps to an adapter item, so nothing is
        // removed in that case.
        int position = getAdapterPosition();
        if (position >= 0) {
            host.getAdapter().removeItem(position);
        }
    }

    @Override
    public void onBind(int position, DataObject<UgcInfo> dataObject) {
        UgcInfo ugcInfo = dataObject.object;
        mUgcView.setUgcInfo(ugcInfo);

        // This runs on every bind, but a component is created only when the holder has none.
        createUgcMicroLifecycle();
    }

    private void createUgcMicroLifecycle() {
        // Nothing is created when the adapter is not a MicroLifecycleComponentManagerHost or its
        // manager is null; the view then gets no lifecycle calls.
        if (mUgcMicroLifecycle == null) {
            UnionTypeAdapter adapter = host.getAdapter();
            if (adapter instanceof MicroLifecycleComponentManagerHost) {
                MicroLifecycleComponentManager microLifecycleComponentManager = ((MicroLifecycleComponentManagerHost) adapter).getMicroLifecycleComponentManager();
                if (microLifecycleComponentManager != null)
                    mUgcMicroLifecycle = createUgcMicroLifecycle(microLifecycleComponentManager);
            }
        }
    }

    @Nullable
    protected UgcMicroLifecycle createUgcMicroLifecycle(@NonNull MicroLifecycleComponentManager manager) {
        return new UgcMicroLifecycle(manager);
    }

    /**
     * Gives the RecyclerView manager this holder and forwards each lifecycle step to mUgcView,
     * skipping the step when the view field is null.
     */
    protected class UgcMicroLifecycle extends RecyclerViewMicroLifecycleComponentManager.ViewHolderMicroLifecycleComponent {

        public UgcMicroLifecycle(@NonNull MicroLifecycleComponentManager manager) {
            super(manager);
        }

        @Nullable
        @Override
        public RecyclerView.ViewHolder getViewHolder() {
            return SimpleUgcViewHolder.this;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            if (mUgcView != null) {
                mUgcView.performCreate();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            if (mUgcView != null) {
                mUgcView.performStart();
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mUgcView != null) {
                mUgcView.performResume();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (mUgcView != null) {
                mUgcView.performPause();
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            if (mUgcView != null) {
                mUgcView.performStop();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The field is cleared before the view is destroyed, so the next bind builds a fresh
            // component for this holder.
            mUgcMicroLifecycle = null;
            if (mUgcView != null) {
                mUgcView.performDestroy();
            }
        }

    }

    /**
     * Current component for this holder: null before the first bind that finds a manager, and null
     * again after destroy.
     */
    @Nullable
    private UgcMicroLifecycle mUgcMicroLifecycle;

    public SimpleUgcView getSimpleUgcView() {
        return mUgcView;
    }

}

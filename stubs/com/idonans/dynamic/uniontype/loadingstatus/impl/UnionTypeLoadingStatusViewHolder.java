// Stand-in for com.idonans.dynamic (idonans dynamic library): a small working replacement written from this app's calls.
package com.idonans.dynamic.uniontype.loadingstatus.impl;

import android.view.View;

import androidx.annotation.NonNull;

import com.idonans.dynamic.uniontype.loadingstatus.UnionTypeLoadingStatus;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ViewUtil;
import com.idonans.uniontype.Host;
import com.idonans.uniontype.UnionTypeViewHolder;

/**
 * A status row. Its item object, if any, is the row's action: the load-more row runs it (posted
 * to the main thread) when bound, the other rows run it on click.
 */
public class UnionTypeLoadingStatusViewHolder extends UnionTypeViewHolder<Object> {

    public UnionTypeLoadingStatusViewHolder(@NonNull Host host, int layoutId) {
        super(host, layoutId);
    }

    public UnionTypeLoadingStatusViewHolder(@NonNull Host host, @NonNull View itemView) {
        super(host, itemView);
    }

    @Override
    public void onBind(int position, Object itemObject) {
        itemView.setOnClickListener(null);
        if (!(itemObject instanceof Runnable)) {
            return;
        }
        final Runnable action = (Runnable) itemObject;
        if (getItemViewType() == UnionTypeLoadingStatus.UNION_TYPE_LOADING_STATUS_LOAD_MORE) {
            Threads.postUi(action);
        } else {
            ViewUtil.onClick(itemView, v -> action.run());
        }
    }

}

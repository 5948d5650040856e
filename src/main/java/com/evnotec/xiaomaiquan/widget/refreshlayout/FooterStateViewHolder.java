/*
 * Wraps a footer view that must itself implement IFooterState and passes load-more state changes
 * on to it. BaseListAdapter calls it when binding the footer.
 */
package com.evnotec.xiaomaiquan.widget.refreshlayout;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FooterStateViewHolder extends RecyclerView.ViewHolder {

    private IFooterState iFooterState;

    public FooterStateViewHolder(@NonNull View itemView) {
        super(itemView);
        // Failing here stops a footer view without IFooterState from ever reaching binding.
        if (itemView instanceof IFooterState) {
            iFooterState = (IFooterState) itemView;
        } else {
            throw new IllegalArgumentException("the view must impl IFooterState interface");
        }
    }

    public void onLoadMoreStateChanged(int state) {
        iFooterState.onLoadMoreStateChanged(state);
    }

}

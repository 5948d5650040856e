/*
 * Connects the comments fragment's view fields to views found by id in the layout, and clears them
 * again. The constructor fills five fields from source; unbind nulls them and drops the target, so
 * calling it a second time throws.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imcomments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.evnotec.xiaomaiquan.R;

public class IMCommentsFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind(); that null is what marks the bindings as cleared.
     */
    private IMCommentsFragment target;

    @UiThread
    public IMCommentsFragment_ViewBinding(IMCommentsFragment target, View source) {
        this.target = target;

        // The required-view lookups throw if an id is missing from source, and the typed lookups
        // also check the view's class, so a layout mismatch fails here.
        target.mTopBarBack = Utils.findRequiredView(source, R.id.top_bar_back, "field 'mTopBarBack'");
        target.mTopBarTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_title, "field 'mTopBarTitle'", TextView.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mActionNewMessages = Utils.findRequiredView(source, R.id.action_new_messages, "field 'mActionNewMessages'");
    }

    @Override
    @CallSuper
    public void unbind() {
        IMCommentsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields means the fragment no longer holds views from the unbound layout.
        target.mTopBarBack = null;
        target.mTopBarTitle = null;
        target.mRefreshLayout = null;
        target.mRecyclerView = null;
        target.mActionNewMessages = null;
    }
}

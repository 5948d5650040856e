/*
 * Fills the back, title, refresh, list and new-messages fields of an IMLikeFragment by looking up
 * resource ids inside a source view, and unbind() sets the same five fields back to null. Each
 * binding is meant to be unbound once; a second unbind() throws.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imlike;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.evnotec.xiaomaiquan.R;

public class IMLikeFragment_ViewBinding implements Unbinder {
  private IMLikeFragment target;

  @UiThread
  public IMLikeFragment_ViewBinding(IMLikeFragment target, View source) {
    this.target = target;

    // If an id is missing from the source view, the lookup fails with an error that names the
    // quoted field; the AsType variants also cast the view to the given class.
    target.mTopBarBack = Utils.findRequiredView(source, R.id.top_bar_back, "field 'mTopBarBack'");
    target.mTopBarTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_title, "field 'mTopBarTitle'", TextView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mActionNewMessages = Utils.findRequiredView(source, R.id.action_new_messages, "field 'mActionNewMessages'");
  }

  @Override
  @CallSuper
  public void unbind() {
    IMLikeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarBack = null;
    target.mTopBarTitle = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mActionNewMessages = null;
  }
}

/*
 * Looks up the six views the notice fragment uses by id in the given root view and stores them in
 * the fragment's fields. unbind() clears those fields again and may run only once.
 */
package com.evnotec.xiaomaiquan.moudle.chat.imnotice;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.evnotec.xiaomaiquan.R;

public class IMNoticeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; its null state is how a second unbind is
   * detected.
   */
  private IMNoticeFragment target;

  @UiThread
  public IMNoticeFragment_ViewBinding(IMNoticeFragment target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the layout, and the quoted field name
    // appears in that error.
    target.mTopBarBack = Utils.findRequiredView(source, R.id.top_bar_back, "field 'mTopBarBack'");
    target.mTopBarTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_title, "field 'mTopBarTitle'", TextView.class);
    target.mTopBarClear = Utils.findRequiredView(source, R.id.top_bar_clear, "field 'mTopBarClear'");
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mActionNewMessages = Utils.findRequiredView(source, R.id.action_new_messages, "field 'mActionNewMessages'");
  }

  @Override
  @CallSuper
  public void unbind() {
    IMNoticeFragment target = this.target;
    // A second call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views.
    target.mTopBarBack = null;
    target.mTopBarTitle = null;
    target.mTopBarClear = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mActionNewMessages = null;
  }
}

/*
 * ButterKnife-style binding for UserUgcListFragment. The constructor finds the back view and the
 * RecyclerView by id under the given root and writes them into the fragment's fields. unbind nulls
 * those fields and the target, so a second unbind throws.
 */
package com.evnotec.xiaomaiquan.moudle.userugclist;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class UserUgcListFragment_ViewBinding implements Unbinder {
  private UserUgcListFragment target;

  @UiThread
  public UserUgcListFragment_ViewBinding(UserUgcListFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the id is missing under source; the field name is passed along
    // for the error message.
    target.mTopBarBack = Utils.findRequiredView(source, R.id.top_bar_back, "field 'mTopBarBack'");
    // This lookup also checks that the view is a RecyclerView before assigning it.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserUgcListFragment target = this.target;
    // Once the target has been cleared, any further unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarBack = null;
    target.mRecyclerView = null;
  }
}

/*
 * Binds IMImageOrVideoPreview's mRecyclerView to the recycler_view child of the source view, and
 * sets it back to null on unbind.
 */
package com.evnotec.xiaomaiquan.common.impreview;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.PagerRecyclerView;

public class IMImageOrVideoPreview_ViewBinding implements Unbinder {
  private IMImageOrVideoPreview target;

  @UiThread
  public IMImageOrVideoPreview_ViewBinding(IMImageOrVideoPreview target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a PagerRecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", PagerRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IMImageOrVideoPreview target = this.target;
    // The target is set to null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}

/*
 * Fills the five view fields of a SearchPickView by id from the given root view, and unbind()
 * clears them again so the views are no longer held.
 */
package com.evnotec.xiaomaiquan.common.locationpicker;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.systeminsets.SoftKeyboardListenerLayout;

public class LocationPickerSearchDialog$SearchPickView_ViewBinding implements Unbinder {
  private LocationPickerSearchDialog.SearchPickView target;

  @UiThread
  public LocationPickerSearchDialog$SearchPickView_ViewBinding(
      LocationPickerSearchDialog.SearchPickView target, View source) {
    this.target = target;

    // Each lookup throws if the id is not found or the view has another type; the quoted text
    // names the field in that error.
    target.mSoftKeyboardListenerLayout = Utils.findRequiredViewAsType(source, R.id.soft_keyboard_listener_layout, "field 'mSoftKeyboardListenerLayout'", SoftKeyboardListenerLayout.class);
    target.mTopBarClose = Utils.findRequiredView(source, R.id.top_bar_close, "field 'mTopBarClose'");
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", TextView.class);
    target.mSearchInput = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'mSearchInput'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationPickerSearchDialog.SearchPickView target = this.target;
    // Calling unbind() a second time throws; target is nulled before the fields, so the binding
    // also lets go of the view holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSoftKeyboardListenerLayout = null;
    target.mTopBarClose = null;
    target.mBtnCancel = null;
    target.mSearchInput = null;
    target.mRecyclerView = null;
  }
}

/*
 * Looks up the five views of a LocationPickerDialog.MapPickView by id in a source view and stores
 * them in that view's fields, then sets those fields back to null on unbind. Construction does all
 * the binding; unbind may run only once for each binding.
 */
package com.evnotec.xiaomaiquan.common.locationpicker;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.TextureMapView;
import com.evnotec.xiaomaiquan.R;

public class LocationPickerDialog$MapPickView_ViewBinding implements Unbinder {
  private LocationPickerDialog.MapPickView target;

  @UiThread
  public LocationPickerDialog$MapPickView_ViewBinding(LocationPickerDialog.MapPickView target,
      View source) {
    this.target = target;

    // Each lookup is required, so an id missing from the source fails here with the quoted field
    // name in the message, not later at first use.
    target.mTopBarClose = Utils.findRequiredView(source, R.id.top_bar_close, "field 'mTopBarClose'");
    target.mBtnSearch = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'mBtnSearch'", TextView.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", TextureMapView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mBtnConfirm = Utils.findRequiredView(source, R.id.btn_confirm, "field 'mBtnConfirm'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationPickerDialog.MapPickView target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the view references held by the MapPickView, which may outlive its
    // views.
    target.mTopBarClose = null;
    target.mBtnSearch = null;
    target.mMapView = null;
    target.mRecyclerView = null;
    target.mBtnConfirm = null;
  }
}

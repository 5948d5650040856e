/*
 * Attaches the views in the location preview layout to the four view fields of MapPickView by
 * resource id. It keeps the target so that unbind can null those fields again.
 */
package com.evnotec.xiaomaiquan.common.locationpreview;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.TextureMapView;
import com.evnotec.xiaomaiquan.R;

public class LocationPreviewDialog$MapPickView_ViewBinding implements Unbinder {
  private LocationPreviewDialog.MapPickView target;

  @UiThread
  public LocationPreviewDialog$MapPickView_ViewBinding(LocationPreviewDialog.MapPickView target,
      View source) {
    this.target = target;

    // Each lookup fails immediately if the id is absent from source and names the field in its
    // message. The AsType variants also cast the found view to the given class.
    target.mTopBarClose = Utils.findRequiredView(source, R.id.top_bar_close, "field 'mTopBarClose'");
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mMapView'", TextureMapView.class);
    target.mText1 = Utils.findRequiredViewAsType(source, R.id.text_1, "field 'mText1'", TextView.class);
    target.mText2 = Utils.findRequiredViewAsType(source, R.id.text_2, "field 'mText2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationPreviewDialog.MapPickView target = this.target;
    // The first unbind nulls target, so a second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarClose = null;
    target.mMapView = null;
    target.mText1 = null;
    target.mText2 = null;
  }
}

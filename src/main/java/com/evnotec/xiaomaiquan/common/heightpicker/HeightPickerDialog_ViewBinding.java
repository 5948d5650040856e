/*
 * Fills HeightPickerDialog's three annotated view fields from the dialog's content view when
 * ButterKnife.bind runs, and fails if any required view is absent or the wheel is not a WheelView.
 * unbind nulls those fields again.
 */
package com.evnotec.xiaomaiquan.common.heightpicker;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.contrarywind.view.WheelView;
import com.evnotec.xiaomaiquan.R;

public class HeightPickerDialog_ViewBinding implements Unbinder {
  private HeightPickerDialog target;

  @UiThread
  public HeightPickerDialog_ViewBinding(HeightPickerDialog target, View source) {
    this.target = target;

    target.mCancel = Utils.findRequiredView(source, R.id.cancel, "field 'mCancel'");
    target.mSubmit = Utils.findRequiredView(source, R.id.submit, "field 'mSubmit'");
    target.mWheelView = Utils.findRequiredViewAsType(source, R.id.wheel_view, "field 'mWheelView'", WheelView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeightPickerDialog target = this.target;
    // target is nulled on the first call, so a second unbind throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancel = null;
    target.mSubmit = null;
    target.mWheelView = null;
  }
}

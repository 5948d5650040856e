/*
 * ButterKnife binding for SimpleBottomSheetDialog: it looks up actions_pan under the source view
 * and assigns it to mActionsPan, throwing if it is missing or not a LinearLayout. unbind nulls
 * that field and drops the target.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class SimpleBottomSheetDialog_ViewBinding implements Unbinder {
  private SimpleBottomSheetDialog target;

  @UiThread
  public SimpleBottomSheetDialog_ViewBinding(SimpleBottomSheetDialog target, View source) {
    this.target = target;

    target.mActionsPan = Utils.findRequiredViewAsType(source, R.id.actions_pan, "field 'mActionsPan'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleBottomSheetDialog target = this.target;
    // A second unbind throws because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionsPan = null;
  }
}

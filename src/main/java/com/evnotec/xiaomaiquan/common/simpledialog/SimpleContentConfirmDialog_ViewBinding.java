/*
 * ButterKnife binding that fills SimpleContentConfirmDialog's mContent, mBtnLeft and mBtnRight
 * from the content, btn_left and btn_right views under the source view. Each view is required and
 * must be a TextView, otherwise the lookup throws. unbind clears all three fields and the target
 * reference, so the dialog no longer holds those views.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class SimpleContentConfirmDialog_ViewBinding implements Unbinder {
  private SimpleContentConfirmDialog target;

  @UiThread
  public SimpleContentConfirmDialog_ViewBinding(SimpleContentConfirmDialog target, View source) {
    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mBtnLeft = Utils.findRequiredViewAsType(source, R.id.btn_left, "field 'mBtnLeft'", TextView.class);
    target.mBtnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'mBtnRight'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleContentConfirmDialog target = this.target;
    // Calling unbind twice throws, since the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mBtnLeft = null;
    target.mBtnRight = null;
  }
}

/*
 * Binds the confirm dialog's title, content and two button TextViews from a source view by id, and
 * nulls them on unbind. Each required lookup throws if its view is absent or is not a TextView, so
 * the layout must contain all four ids.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class SimpleTitleContentConfirmDialog_ViewBinding implements Unbinder {
  private SimpleTitleContentConfirmDialog target;

  @UiThread
  public SimpleTitleContentConfirmDialog_ViewBinding(SimpleTitleContentConfirmDialog target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mBtnLeft = Utils.findRequiredViewAsType(source, R.id.btn_left, "field 'mBtnLeft'", TextView.class);
    target.mBtnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'mBtnRight'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleTitleContentConfirmDialog target = this.target;
    // A second unbind finds target already null and throws, because the first call cleared it
    // before nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mContent = null;
    target.mBtnLeft = null;
    target.mBtnRight = null;
  }
}

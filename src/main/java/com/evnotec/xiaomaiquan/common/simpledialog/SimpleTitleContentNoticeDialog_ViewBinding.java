/*
 * Binds the notice dialog's title, content and OK-button TextViews from a source view by id, and
 * clears them on unbind. Each lookup throws if its view is missing or is not a TextView, and a
 * second unbind throws because the first one nulls target.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class SimpleTitleContentNoticeDialog_ViewBinding implements Unbinder {
  private SimpleTitleContentNoticeDialog target;

  @UiThread
  public SimpleTitleContentNoticeDialog_ViewBinding(SimpleTitleContentNoticeDialog target,
      View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mBtnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'mBtnOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleTitleContentNoticeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that the binding counts as spent even while the
    // fields are being nulled.
    this.target = null;

    target.mTitle = null;
    target.mContent = null;
    target.mBtnOk = null;
  }
}

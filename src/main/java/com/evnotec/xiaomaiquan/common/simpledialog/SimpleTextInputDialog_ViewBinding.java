/*
 * Binds a SimpleTextInputDialog's view fields to children of a source view, then clears them again
 * on unbind. The constructor fills mClose, mTitle, mSubmit, mEdit and mTip by id, and
 * ButterKnife's required lookups throw if an id is missing or a view has the wrong class. unbind
 * nulls the same five fields and can succeed only once per binding.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class SimpleTextInputDialog_ViewBinding implements Unbinder {
  private SimpleTextInputDialog target;

  @UiThread
  public SimpleTextInputDialog_ViewBinding(SimpleTextInputDialog target, View source) {
    this.target = target;

    // mClose is taken as a plain View with no type check, unlike the other four fields.
    target.mClose = Utils.findRequiredView(source, R.id.close, "field 'mClose'");
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubmit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'mSubmit'", TextView.class);
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'mEdit'", EditText.class);
    target.mTip = Utils.findRequiredViewAsType(source, R.id.tip, "field 'mTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleTextInputDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClose = null;
    target.mTitle = null;
    target.mSubmit = null;
    target.mEdit = null;
    target.mTip = null;
  }
}

/*
 * Binds the add tile's view into UnionTypeAddHolder by id and clears the field on unbind. The
 * constructor throws if the layout lacks that view, and a second unbind throws
 * IllegalStateException.
 */
package com.evnotec.xiaomaiquan.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class SimpleImageInputView$UnionTypeAddHolder_ViewBinding implements Unbinder {
  private SimpleImageInputView.UnionTypeAddHolder target;

  @UiThread
  public SimpleImageInputView$UnionTypeAddHolder_ViewBinding(SimpleImageInputView.UnionTypeAddHolder target,
      View source) {
    this.target = target;

    target.mAdd = Utils.findRequiredView(source, R.id.add, "field 'mAdd'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleImageInputView.UnionTypeAddHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdd = null;
  }
}

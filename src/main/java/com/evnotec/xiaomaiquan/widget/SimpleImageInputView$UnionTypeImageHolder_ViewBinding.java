/*
 * Binds the image and delete views into UnionTypeImageHolder by id, checking that the image is a
 * RoundWebImageView, and nulls both fields on unbind. The constructor throws if either view is
 * missing, and a second unbind throws IllegalStateException.
 */
package com.evnotec.xiaomaiquan.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class SimpleImageInputView$UnionTypeImageHolder_ViewBinding implements Unbinder {
  private SimpleImageInputView.UnionTypeImageHolder target;

  @UiThread
  public SimpleImageInputView$UnionTypeImageHolder_ViewBinding(
      SimpleImageInputView.UnionTypeImageHolder target, View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", RoundWebImageView.class);
    target.mDelete = Utils.findRequiredView(source, R.id.delete, "field 'mDelete'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleImageInputView.UnionTypeImageHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind hits the check above.
    this.target = null;

    target.mImage = null;
    target.mDelete = null;
  }
}

/*
 * Sets SimpleLoadingDialog's mLottie and mText from the views with ids lottie and text; each
 * lookup fails if the view is missing or of another type. unbind clears both fields and drops the
 * target.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.evnotec.xiaomaiquan.R;

public class SimpleLoadingDialog_ViewBinding implements Unbinder {
  private SimpleLoadingDialog target;

  @UiThread
  public SimpleLoadingDialog_ViewBinding(SimpleLoadingDialog target, View source) {
    this.target = target;

    target.mLottie = Utils.findRequiredViewAsType(source, R.id.lottie, "field 'mLottie'", LottieAnimationView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.text, "field 'mText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleLoadingDialog target = this.target;
    // A second unbind call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLottie = null;
    target.mText = null;
  }
}

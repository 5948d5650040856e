/*
 * Binds the fragment's back and submit views by id and releases them again. The constructor looks
 * up both required views under source. unbind nulls both fields, and because it also clears target
 * first, a second call throws IllegalStateException.
 */
package com.evnotec.xiaomaiquan.moudle.userprofile.edit;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class UserProfileEditFragment_ViewBinding implements Unbinder {
  private UserProfileEditFragment target;

  @UiThread
  public UserProfileEditFragment_ViewBinding(UserProfileEditFragment target, View source) {
    this.target = target;

    target.mBack = Utils.findRequiredView(source, R.id.back, "field 'mBack'");
    target.mSubmit = Utils.findRequiredView(source, R.id.submit, "field 'mSubmit'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileEditFragment target = this.target;
    // The guard makes unbind single-use, so a repeated call fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBack = null;
    target.mSubmit = null;
  }
}

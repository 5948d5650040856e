/*
 * Fills the dialog's four view fields from the given view tree by id and clears them again in
 * unbind(). Utils fails at once when a view is missing or has the wrong type, and unbind() may run
 * only once.
 */
package com.evnotec.xiaomaiquan.common.accountforbidden;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class AccountForbiddenDialog_ViewBinding implements Unbinder {
  private AccountForbiddenDialog target;

  @UiThread
  public AccountForbiddenDialog_ViewBinding(AccountForbiddenDialog target, View source) {
    this.target = target;

    target.mMessageTitle = Utils.findRequiredViewAsType(source, R.id.message_title, "field 'mMessageTitle'", TextView.class);
    target.mMessageText = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'mMessageText'", TextView.class);
    target.mActionFeedback = Utils.findRequiredView(source, R.id.action_feedback, "field 'mActionFeedback'");
    target.mActionSigninIn = Utils.findRequiredView(source, R.id.action_signin, "field 'mActionSigninIn'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountForbiddenDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind() reaches the
    // IllegalStateException above instead of clearing the fields twice.
    this.target = null;

    target.mMessageTitle = null;
    target.mMessageText = null;
    target.mActionFeedback = null;
    target.mActionSigninIn = null;
  }
}

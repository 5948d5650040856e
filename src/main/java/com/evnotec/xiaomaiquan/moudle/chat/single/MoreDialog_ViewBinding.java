/*
 * ButterKnife binding that looks up the dialog's six views by id and assigns them to its
 * package-visible fields, then clears them all on unbind. Each required lookup throws if its view
 * is absent or of the wrong type, and the error message names the field it was meant for.
 */
package com.evnotec.xiaomaiquan.moudle.chat.single;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;
import com.evnotec.xiaomaiquan.widget.UserCacheNameText;

public class MoreDialog_ViewBinding implements Unbinder {
  private MoreDialog target;

  @UiThread
  public MoreDialog_ViewBinding(MoreDialog target, View source) {
    this.target = target;

    // These ids must match the @BindView annotations in MoreDialog, otherwise binding throws when
    // the dialog is built.
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'mUserAvatar'", UserCacheAvatar.class);
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsername'", UserCacheNameText.class);
    target.mTopSwitch = Utils.findRequiredViewAsType(source, R.id.action_top_switch, "field 'mTopSwitch'", SwitchButton.class);
    target.mActionClear = Utils.findRequiredView(source, R.id.action_clear_container, "field 'mActionClear'");
    target.mActionReport = Utils.findRequiredView(source, R.id.action_report_container, "field 'mActionReport'");
    target.mActionAddBlack = Utils.findRequiredView(source, R.id.action_add_black_container, "field 'mActionAddBlack'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreDialog target = this.target;
    // unbind works only once: the first call clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserAvatar = null;
    target.mUsername = null;
    target.mTopSwitch = null;
    target.mActionClear = null;
    target.mActionReport = null;
    target.mActionAddBlack = null;
  }
}

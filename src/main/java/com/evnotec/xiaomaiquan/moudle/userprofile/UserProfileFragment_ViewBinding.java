/*
 * Binds the profile fragment's header views. The constructor looks up each id in the source view
 * and assigns it to the matching fragment field, and unbind sets those same fields back to null.
 * Every lookup is required, so a layout missing any of these ids fails binding. The typed lookups
 * also fail when a view is not of the expected class.
 */
package com.evnotec.xiaomaiquan.moudle.userprofile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.view.WebImageView;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;

public class UserProfileFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. It becomes null after unbind, which is how a second unbind is detected.
   */
  private UserProfileFragment target;

  @UiThread
  public UserProfileFragment_ViewBinding(UserProfileFragment target, View source) {
    this.target = target;

    target.mTopBg = Utils.findRequiredView(source, R.id.top_bg, "field 'mTopBg'");
    target.mTopBgAvatar = Utils.findRequiredViewAsType(source, R.id.top_bg_avatar, "field 'mTopBgAvatar'", WebImageView.class);
    target.mTopFg = Utils.findRequiredView(source, R.id.top_fg, "field 'mTopFg'");
    target.mBack = Utils.findRequiredView(source, R.id.back, "field 'mBack'");
    target.mActionEdit = Utils.findRequiredView(source, R.id.action_edit, "field 'mActionEdit'");
    target.mActionSetting = Utils.findRequiredView(source, R.id.action_setting, "field 'mActionSetting'");
    target.mActionMoreOverflow = Utils.findRequiredView(source, R.id.action_more_overflow, "field 'mActionMoreOverflow'");
    target.mAvatarUsernameContainer = Utils.findRequiredViewAsType(source, R.id.avatar_username_container, "field 'mAvatarUsernameContainer'", ViewGroup.class);
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mUserAvatar'", UserCacheAvatar.class);
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUsername'", TextView.class);
    target.mStartIm = Utils.findRequiredView(source, R.id.action_start_im, "field 'mStartIm'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserProfileFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer refers to the fragment.
    this.target = null;

    target.mTopBg = null;
    target.mTopBgAvatar = null;
    target.mTopFg = null;
    target.mBack = null;
    target.mActionEdit = null;
    target.mActionSetting = null;
    target.mActionMoreOverflow = null;
    target.mAvatarUsernameContainer = null;
    target.mUserAvatar = null;
    target.mUsername = null;
    target.mStartIm = null;
  }
}

/*
 * Binds MainPageTopBar's views for ButterKnife. The constructor looks up four views in source by
 * id and assigns them to the target's package-visible fields, and Utils.findRequiredViewAsType
 * throws when one is missing or has the wrong type. unbind nulls those fields and the stored
 * target, so a second unbind throws IllegalStateException.
 */
package com.evnotec.xiaomaiquan.moudle.mainpage;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.IMConversationUnreadCountView;
import com.evnotec.xiaomaiquan.widget.SessionUserCacheAvatar;

public class MainPageTopBar_ViewBinding implements Unbinder {
  private MainPageTopBar target;

  @UiThread
  public MainPageTopBar_ViewBinding(MainPageTopBar target) {
    // Uses the target view itself as the root for the lookups.
    this(target, target);
  }

  @UiThread
  public MainPageTopBar_ViewBinding(MainPageTopBar target, View source) {
    this.target = target;

    target.mTabMeet = Utils.findRequiredViewAsType(source, R.id.tab_meet, "field 'mTabMeet'", TextView.class);
    target.mTabChat = Utils.findRequiredViewAsType(source, R.id.tab_chat, "field 'mTabChat'", TextView.class);
    target.mUnreadCountView = Utils.findRequiredViewAsType(source, R.id.im_unread_dot, "field 'mUnreadCountView'", IMConversationUnreadCountView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", SessionUserCacheAvatar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainPageTopBar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabMeet = null;
    target.mTabChat = null;
    target.mUnreadCountView = null;
    target.mAvatar = null;
  }
}

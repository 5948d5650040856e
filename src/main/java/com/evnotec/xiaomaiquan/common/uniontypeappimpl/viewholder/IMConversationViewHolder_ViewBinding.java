/*
 * Wires the six view fields of IMConversationViewHolder to views found by id in the row layout,
 * and clears them again on unbind. The constructor looks up each view in source and casts it to
 * the field's widget type; unbind nulls the same fields and may run only once per binding.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.IMConversationLastMessageOrDraftView;
import com.evnotec.xiaomaiquan.widget.IMConversationTimeView;
import com.evnotec.xiaomaiquan.widget.IMConversationTopStatusView;
import com.evnotec.xiaomaiquan.widget.IMConversationUnreadCountView;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;
import com.evnotec.xiaomaiquan.widget.UserCacheNameText;

public class IMConversationViewHolder_ViewBinding implements Unbinder {
  private IMConversationViewHolder target;

  @UiThread
  public IMConversationViewHolder_ViewBinding(IMConversationViewHolder target, View source) {
    this.target = target;

    target.mTopStatus = Utils.findRequiredViewAsType(source, R.id.top_status, "field 'mTopStatus'", IMConversationTopStatusView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", UserCacheAvatar.class);
    target.mUnreadCountView = Utils.findRequiredViewAsType(source, R.id.unread_count_view, "field 'mUnreadCountView'", IMConversationUnreadCountView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", IMConversationTimeView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", UserCacheNameText.class);
    target.mMsg = Utils.findRequiredViewAsType(source, R.id.msg, "field 'mMsg'", IMConversationLastMessageOrDraftView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IMConversationViewHolder target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.mTopStatus = null;
    target.mAvatar = null;
    target.mUnreadCountView = null;
    target.mTime = null;
    target.mName = null;
    target.mMsg = null;
  }
}

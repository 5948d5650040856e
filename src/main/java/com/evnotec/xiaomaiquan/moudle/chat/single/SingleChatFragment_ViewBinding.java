/*
 * Binds a SingleChatFragment's view fields to views in an inflated layout and clears them again on
 * unbind. The constructor looks up each layout id under the given source view and assigns the view
 * to the matching fragment field, so the layout must already exist. unbind nulls the same sixteen
 * fields and drops the fragment reference, so a second call throws.
 */
package com.evnotec.xiaomaiquan.moudle.chat.single;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.ChatCustomKeyboard;
import com.evnotec.xiaomaiquan.widget.UserCacheNameText;
import com.evnotec.xiaomaiquan.widget.systeminsets.SoftKeyboardListenerLayout;

public class SingleChatFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is null after unbind, which is how a repeated unbind is detected.
   */
  private SingleChatFragment target;

  @UiThread
  public SingleChatFragment_ViewBinding(SingleChatFragment target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field if the id is absent under
    // source. The AsType variants also check the view against the given class, so a view of the
    // wrong type fails here and not on later use.
    target.mTopBarBack = Utils.findRequiredView(source, R.id.top_bar_back, "field 'mTopBarBack'");
    target.mTopBarTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_title, "field 'mTopBarTitle'", UserCacheNameText.class);
    target.mTopBarMore = Utils.findRequiredView(source, R.id.top_bar_more, "field 'mTopBarMore'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mActionNewMessages = Utils.findRequiredView(source, R.id.action_new_messages, "field 'mActionNewMessages'");
    target.mItemKeyLike = Utils.findRequiredView(source, R.id.im_k_like, "field 'mItemKeyLike'");
    target.mItemKeyEmotion = Utils.findRequiredView(source, R.id.im_k_emotion, "field 'mItemKeyEmotion'");
    target.mItemKeyVoice = Utils.findRequiredView(source, R.id.im_k_voice, "field 'mItemKeyVoice'");
    target.mItemKeyVideo = Utils.findRequiredView(source, R.id.im_k_video, "field 'mItemKeyVideo'");
    target.mItemKeyImage = Utils.findRequiredView(source, R.id.im_k_image, "field 'mItemKeyImage'");
    target.mItemKeyLocation = Utils.findRequiredView(source, R.id.im_k_location, "field 'mItemKeyLocation'");
    target.mItemKeyDividerLine = Utils.findRequiredView(source, R.id.im_k_divider_line, "field 'mItemKeyDividerLine'");
    target.mItemKeySend = Utils.findRequiredView(source, R.id.im_k_send, "field 'mItemKeySend'");
    target.mItemKeyEditText = Utils.findRequiredViewAsType(source, R.id.im_k_edit_text, "field 'mItemKeyEditText'", EditText.class);
    target.mCustomSoftKeyboard = Utils.findRequiredViewAsType(source, R.id.custom_soft_keyboard, "field 'mCustomSoftKeyboard'", ChatCustomKeyboard.class);
    target.mSoftKeyboardListenerLayout = Utils.findRequiredViewAsType(source, R.id.soft_keyboard_listener_layout, "field 'mSoftKeyboardListenerLayout'", SoftKeyboardListenerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleChatFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This is cleared before the fields so that any later unbind call hits the check above instead
    // of running on a fragment that is already released.
    this.target = null;

    // Nulling these fields lets the views be freed while the fragment object lives on. Any later
    // use of them in the fragment sees null.
    target.mTopBarBack = null;
    target.mTopBarTitle = null;
    target.mTopBarMore = null;
    target.mRecyclerView = null;
    target.mActionNewMessages = null;
    target.mItemKeyLike = null;
    target.mItemKeyEmotion = null;
    target.mItemKeyVoice = null;
    target.mItemKeyVideo = null;
    target.mItemKeyImage = null;
    target.mItemKeyLocation = null;
    target.mItemKeyDividerLine = null;
    target.mItemKeySend = null;
    target.mItemKeyEditText = null;
    target.mCustomSoftKeyboard = null;
    target.mSoftKeyboardListenerLayout = null;
  }
}

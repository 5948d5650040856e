/*
 * Binds the chat fragment's view fields to views in the inflated root by resource id, and sets
 * them back to null on unbind. The constructor fills every field at once through ButterKnife's
 * required lookups, so a view missing from the layout fails at bind time. unbind clears the
 * fragment reference first and then each field, and may succeed only once.
 */
package com.evnotec.xiaomaiquan.moudle.chat;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.IMConversationUnreadCountView;

public class ChatFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; null marks the bindings as cleared.
   */
  private ChatFragment target;

  @UiThread
  public ChatFragment_ViewBinding(ChatFragment target, View source) {
    this.target = target;

    // Each of the like, comments and notice entries binds a container, an image and an
    // unread-count dot.
    target.mImLikeContainer = Utils.findRequiredView(source, R.id.im_like_container, "field 'mImLikeContainer'");
    target.mImLikeImage = Utils.findRequiredView(source, R.id.im_like_img, "field 'mImLikeImage'");
    // The AsType lookups cast to the field's class, so a view of another class in the layout fails
    // here.
    target.mImLikeDot = Utils.findRequiredViewAsType(source, R.id.im_like_dot, "field 'mImLikeDot'", IMConversationUnreadCountView.class);
    target.mImCommentsContainer = Utils.findRequiredView(source, R.id.im_comments_container, "field 'mImCommentsContainer'");
    target.mImCommentsImage = Utils.findRequiredView(source, R.id.im_comments_img, "field 'mImCommentsImage'");
    target.mImCommentsDot = Utils.findRequiredViewAsType(source, R.id.im_comments_dot, "field 'mImCommentsDot'", IMConversationUnreadCountView.class);
    target.mImNoticeContainer = Utils.findRequiredView(source, R.id.im_notice_container, "field 'mImNoticeContainer'");
    target.mImNoticeImage = Utils.findRequiredView(source, R.id.im_notice_img, "field 'mImNoticeImage'");
    target.mImNoticeDot = Utils.findRequiredViewAsType(source, R.id.im_notice_dot, "field 'mImNoticeDot'", IMConversationUnreadCountView.class);
    // The conversation list and the loading overlay with its Lottie animation.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mLoadingContainer = Utils.findRequiredView(source, R.id.loading_container, "field 'mLoadingContainer'");
    target.mLoadingAnimation = Utils.findRequiredViewAsType(source, R.id.loading_animation_view, "field 'mLoadingAnimation'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatFragment target = this.target;
    // A second unbind call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are nulled so the binding no longer holds the fragment.
    this.target = null;

    target.mImLikeContainer = null;
    target.mImLikeImage = null;
    target.mImLikeDot = null;
    target.mImCommentsContainer = null;
    target.mImCommentsImage = null;
    target.mImCommentsDot = null;
    target.mImNoticeContainer = null;
    target.mImNoticeImage = null;
    target.mImNoticeDot = null;
    target.mRecyclerView = null;
    target.mLoadingContainer = null;
    target.mLoadingAnimation = null;
  }
}

/*
 * Binds the views shared by every SimpleUgcView subtype (insets, background, avatar, name and tag,
 * type badge, action buttons, like animation, like and dislike images, and loading view) and nulls
 * them on unbind. The subclass bindings call this constructor first and this unbind last, so the
 * shared fields are set before their own fields and cleared after them.
 */
package com.evnotec.xiaomaiquan.widget.ugc;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.meet.view.likeanimation.UgcLikeAnimationView;
import com.evnotec.xiaomaiquan.widget.FixWidthImageView;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;
import com.evnotec.xiaomaiquan.widget.UserCacheNameText;
import com.evnotec.xiaomaiquan.widget.UserCacheTagView;

public class SimpleUgcView_ViewBinding implements Unbinder {
  private SimpleUgcView target;

  @UiThread
  public SimpleUgcView_ViewBinding(SimpleUgcView target) {
    // The single-argument form searches the target's own view hierarchy.
    this(target, target);
  }

  @UiThread
  public SimpleUgcView_ViewBinding(SimpleUgcView target, View source) {
    this.target = target;

    // Plain findViewById leaves these View fields null when the id is absent and applies no type
    // check.
    target.mInsetTop = source.findViewById(R.id.inset_top);
    target.mInsetBottom = source.findViewById(R.id.inset_bottom);
    // findOptionalViewAsType also yields null for a missing id, but it throws if the found view is
    // not of the requested class.
    target.mBackgroundImage = Utils.findOptionalViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", FixWidthImageView.class);
    target.mUserCacheTagView = Utils.findOptionalViewAsType(source, R.id.user_cache_tag_view, "field 'mUserCacheTagView'", UserCacheTagView.class);
    target.mAutoShowUserInfoCityAndPositionView = Utils.findOptionalViewAsType(source, R.id.auto_show_user_info_city_and_position, "field 'mAutoShowUserInfoCityAndPositionView'", AutoShowUserInfoCityAndPositionView.class);
    target.mUserAvatar = Utils.findOptionalViewAsType(source, R.id.user_avatar, "field 'mUserAvatar'", UserCacheAvatar.class);
    target.mUsername = Utils.findOptionalViewAsType(source, R.id.username, "field 'mUsername'", UserCacheNameText.class);
    target.mUgcTypeView = Utils.findOptionalViewAsType(source, R.id.ugc_type_view, "field 'mUgcTypeView'", UgcTypeView.class);
    target.mItemActionMore = source.findViewById(R.id.item_action_more);
    target.mItemActionGift = source.findViewById(R.id.item_action_gift);
    target.mAnimationContainer = Utils.findOptionalViewAsType(source, R.id.animation_container, "field 'mAnimationContainer'", UgcLikeAnimationView.class);
    target.mItemActionLike = Utils.findOptionalViewAsType(source, R.id.item_action_like, "field 'mItemActionLike'", AnimHeartView.class);
    // mManualPauseFlag is the only required lookup, so a layout without manual_pause_flag throws
    // during binding.
    target.mManualPauseFlag = Utils.findRequiredView(source, R.id.manual_pause_flag, "field 'mManualPauseFlag'");
    target.mUgcLikeImage = Utils.findOptionalViewAsType(source, R.id.ugc_like_image, "field 'mUgcLikeImage'", ImageView.class);
    target.mUgcDislikeImage = Utils.findOptionalViewAsType(source, R.id.ugc_dislike_image, "field 'mUgcDislikeImage'", ImageView.class);
    target.mTinyLoadingView = Utils.findOptionalViewAsType(source, R.id.tiny_loading_view, "field 'mTinyLoadingView'", TinyLoadingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleUgcView target = this.target;
    // Target is nulled on the first call, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInsetTop = null;
    target.mInsetBottom = null;
    target.mBackgroundImage = null;
    target.mUserCacheTagView = null;
    target.mAutoShowUserInfoCityAndPositionView = null;
    target.mUserAvatar = null;
    target.mUsername = null;
    target.mUgcTypeView = null;
    target.mItemActionMore = null;
    target.mItemActionGift = null;
    target.mAnimationContainer = null;
    target.mItemActionLike = null;
    target.mManualPauseFlag = null;
    target.mUgcLikeImage = null;
    target.mUgcDislikeImage = null;
    target.mTinyLoadingView = null;
  }
}

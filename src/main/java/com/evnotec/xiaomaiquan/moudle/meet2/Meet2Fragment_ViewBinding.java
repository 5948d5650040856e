/*
 * Fills the fragment's three @BindView fields from the inflated view, and unbind clears them
 * again; each instance can be unbound only once.
 */
package com.evnotec.xiaomaiquan.moudle.meet2;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.moudle.meet.view.likeanimation.UgcLikeAnimationView;
import com.evnotec.xiaomaiquan.moudle.meet.view.likebutton.LikeButtonView;

public class Meet2Fragment_ViewBinding implements Unbinder {
  private Meet2Fragment target;

  @UiThread
  public Meet2Fragment_ViewBinding(Meet2Fragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, so a layout
    // change shows up as a bind failure and not as a later null.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.likeOrDislikeBt = Utils.findRequiredViewAsType(source, R.id.like_or_dislike_bt, "field 'likeOrDislikeBt'", LikeButtonView.class);
    target.mUgcLikeAnimationView = Utils.findRequiredViewAsType(source, R.id.like_animation_view, "field 'mUgcLikeAnimationView'", UgcLikeAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Meet2Fragment target = this.target;
    // The target is cleared first, so a second unbind throws instead of quietly nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.likeOrDislikeBt = null;
    target.mUgcLikeAnimationView = null;
  }
}

/*
 * Binds LikeMeFragment's two top bar views from a root view and clears them again in unbind. The
 * findRequired calls fail with the field name in their message when an id is missing from the
 * layout. unbind works once: it clears target first, so a second call throws
 * IllegalStateException.
 */
package com.evnotec.xiaomaiquan.moudle.likeme;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class LikeMeFragment_ViewBinding implements Unbinder {
  private LikeMeFragment target;

  @UiThread
  public LikeMeFragment_ViewBinding(LikeMeFragment target, View source) {
    this.target = target;

    target.mTopBarBack = Utils.findRequiredView(source, R.id.top_bar_back, "field 'mTopBarBack'");
    target.mTopBarTitle = Utils.findRequiredViewAsType(source, R.id.top_bar_title, "field 'mTopBarTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LikeMeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, which is what makes a repeated unbind throw
    // above.
    this.target = null;

    target.mTopBarBack = null;
    target.mTopBarTitle = null;
  }
}

/*
 * Fills the five view fields of UserTagEditorDialog from its content view and nulls them again on
 * unbind. Each lookup is required, so a missing id or a view of the wrong type fails during
 * binding with a message naming the field.
 */
package com.evnotec.xiaomaiquan.common.usertageditorlike;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.DynamicTagView;

public class UserTagEditorDialog_ViewBinding implements  Unbinder {
  private  UserTagEditorDialog target;

  /**
   * Must run on the UI thread, with all five ids present in source.
   */
  @UiThread
  public UserTagEditorDialog_ViewBinding( UserTagEditorDialog target, View source) {
    this.target = target;

    target.mClose = Utils.findRequiredView(source, R.id.close, "field 'mClose'");
    target.mSubmit = Utils.findRequiredView(source, R.id.submit, "field 'mSubmit'");
    target.mTagStatusLabel = Utils.findRequiredViewAsType(source, R.id.tag_status_label, "field 'mTagStatusLabel'", TextView.class);
    target.mDynamicTagView = Utils.findRequiredViewAsType(source, R.id.dynamic_tag_view, "field 'mDynamicTagView'", DynamicTagView.class);
    target.mActionAddCustomTag = Utils.findRequiredView(source, R.id.action_add_custom_tag, "field 'mActionAddCustomTag'");
  }

  @CallSuper
  @Override
  public void unbind() {
     UserTagEditorDialog target = this.target;
    // target is nulled on the first unbind, so calling it twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClose = null;
    target.mSubmit = null;
    target.mTagStatusLabel = null;
    target.mDynamicTagView = null;
    target.mActionAddCustomTag = null;
  }
}

/*
 * Binds ReportDialog's @BindView fields to views in a given layout and clears them again.
 * ButterKnife.bind(target, view) constructs this class. The constructor looks up each id in the
 * source view, checks its type, and assigns the matching package-private field, while unbind sets
 * the same fields back to null. A binding is single-use: after unbind the target reference is gone
 * and a second unbind throws.
 */
package com.evnotec.xiaomaiquan.common.report;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.SimpleImageInputView;
import com.evnotec.xiaomaiquan.widget.systeminsets.SoftKeyboardListenerLayout;

public class ReportDialog_ViewBinding implements Unbinder {
  private ReportDialog target;

  @UiThread
  public ReportDialog_ViewBinding(ReportDialog target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing from the source view or the
    // view has another type, so the layout and the field declarations must stay in step.
    target.mSoftKeyboardListenerLayout = Utils.findRequiredViewAsType(source, R.id.soft_keyboard_listener_layout, "field 'mSoftKeyboardListenerLayout'", SoftKeyboardListenerLayout.class);
    target.mClose = Utils.findRequiredViewAsType(source, R.id.close, "field 'mClose'", ImageView.class);
    target.mSubmit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'mSubmit'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_vew, "field 'mScrollView'", NestedScrollView.class);
    target.mEditContainer = Utils.findRequiredViewAsType(source, R.id.edit_container, "field 'mEditContainer'", NestedScrollView.class);
    target.mCategoryContainer = Utils.findRequiredViewAsType(source, R.id.category_container, "field 'mCategoryContainer'", LinearLayout.class);
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'mEdit'", EditText.class);
    target.mEditTextCountFlag = Utils.findRequiredViewAsType(source, R.id.edit_text_count_flag, "field 'mEditTextCountFlag'", TextView.class);
    target.mImageInputView = Utils.findRequiredViewAsType(source, R.id.image_input, "field 'mImageInputView'", SimpleImageInputView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportDialog target = this.target;
    // Clearing target first makes any repeat call fail here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the null checks in ReportDialog's isTouchOutside and hideSoftKeyboard make those
    // methods return without work.
    target.mSoftKeyboardListenerLayout = null;
    target.mClose = null;
    target.mSubmit = null;
    target.mScrollView = null;
    target.mEditContainer = null;
    target.mCategoryContainer = null;
    target.mEdit = null;
    target.mEditTextCountFlag = null;
    target.mImageInputView = null;
  }
}

/*
 * Binds the picker grid's close button, title, two tabs (each with a text and an indicator) and
 * two image lists from an inflated layout into the fields of a MultiImagePickerDialog.GridView.
 * unbind() clears them again. The constructor fills every field at once, and unbind() may run only
 * once after it.
 */
package com.evnotec.xiaomaiquan.common.multiimagepicker;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

/**
 * Keeps the target so unbind() can later null the same fields it filled.
 */
public class MultiImagePickerDialog$GridView_ViewBinding implements Unbinder {
  private MultiImagePickerDialog.GridView target;

  @UiThread
  public MultiImagePickerDialog$GridView_ViewBinding(MultiImagePickerDialog.GridView target,
      View source) {
    this.target = target;

    // Utils.findRequiredView throws if the id is absent from the source layout, so a layout
    // missing any of these ten views fails here rather than leaving a null field.
    target.mGridTopBarClose = Utils.findRequiredView(source, R.id.grid_top_bar_close, "field 'mGridTopBarClose'");
    target.mGridTopBarTitle = Utils.findRequiredViewAsType(source, R.id.grid_top_bar_title, "field 'mGridTopBarTitle'", TextView.class);
    target.mTabSuggest = Utils.findRequiredView(source, R.id.tab_suggest, "field 'mTabSuggest'");
    target.mTabSuggestText = Utils.findRequiredViewAsType(source, R.id.tab_suggest_text, "field 'mTabSuggestText'", TextView.class);
    target.mTabSuggestIndicator = Utils.findRequiredView(source, R.id.tab_suggest_indicator, "field 'mTabSuggestIndicator'");
    target.mTabLocal = Utils.findRequiredView(source, R.id.tab_local, "field 'mTabLocal'");
    target.mTabLocalText = Utils.findRequiredViewAsType(source, R.id.tab_local_text, "field 'mTabLocalText'", TextView.class);
    target.mTabLocalIndicator = Utils.findRequiredView(source, R.id.tab_local_indicator, "field 'mTabLocalIndicator'");
    target.mSuggestRecyclerView = Utils.findRequiredViewAsType(source, R.id.suggest_grid_recycler_view, "field 'mSuggestRecyclerView'", RecyclerView.class);
    target.mLocalRecyclerView = Utils.findRequiredViewAsType(source, R.id.local_grid_recycler_view, "field 'mLocalRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MultiImagePickerDialog.GridView target = this.target;
    // A second unbind() throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before nulling the fields means a repeated call hits the check above
    // instead of touching the target twice.
    this.target = null;

    target.mGridTopBarClose = null;
    target.mGridTopBarTitle = null;
    target.mTabSuggest = null;
    target.mTabSuggestText = null;
    target.mTabSuggestIndicator = null;
    target.mTabLocal = null;
    target.mTabLocalText = null;
    target.mTabLocalIndicator = null;
    target.mSuggestRecyclerView = null;
    target.mLocalRecyclerView = null;
  }
}

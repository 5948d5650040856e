/*
 * Fills the four view fields of ImagePicker2BucketViewHolder from the row layout by id, casting
 * each view to its declared widget class, and nulls the fields on unbind.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.CountView;
import com.evnotec.xiaomaiquan.widget.RoundImageView;

public class ImagePicker2BucketViewHolder_ViewBinding implements Unbinder {
  private ImagePicker2BucketViewHolder target;

  @UiThread
  public ImagePicker2BucketViewHolder_ViewBinding(ImagePicker2BucketViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a mismatched view class makes the required lookup throw, with an error
    // naming the field from the string argument.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", RoundImageView.class);
    target.mCount = Utils.findRequiredViewAsType(source, R.id.count, "field 'mCount'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mCountSelected = Utils.findRequiredViewAsType(source, R.id.count_selected, "field 'mCountSelected'", CountView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImagePicker2BucketViewHolder target = this.target;
    // Unbinding twice is rejected: the first call clears target, so the second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mCount = null;
    target.mTitle = null;
    target.mCountSelected = null;
  }
}

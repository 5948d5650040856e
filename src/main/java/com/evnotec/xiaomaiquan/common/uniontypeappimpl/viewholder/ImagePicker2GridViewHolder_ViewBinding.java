/*
 * Fills the five view fields of ImagePicker2GridViewHolder from the cell layout by id, and nulls
 * them on unbind. Overlay and border are fetched with findRequiredView as plain Views, since the
 * holder only changes their alpha and visibility. The other three are cast to ViewGroup,
 * WebImageView or ImageView, and a missing id or wrong class throws.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.view.WebImageView;

public class ImagePicker2GridViewHolder_ViewBinding implements Unbinder {
  private ImagePicker2GridViewHolder target;

  @UiThread
  public ImagePicker2GridViewHolder_ViewBinding(ImagePicker2GridViewHolder target,
      View source) {
    this.target = target;

    target.mImageContainer = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'mImageContainer'", ViewGroup.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", WebImageView.class);
    target.mOverlay = Utils.findRequiredView(source, R.id.overlay, "field 'mOverlay'");
    target.mBorderView = Utils.findRequiredView(source, R.id.border_view, "field 'mBorderView'");
    target.mFlagSelected = Utils.findRequiredViewAsType(source, R.id.flag_select, "field 'mFlagSelected'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImagePicker2GridViewHolder target = this.target;
    // target is cleared first, so a repeated unbind throws rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageContainer = null;
    target.mImage = null;
    target.mOverlay = null;
    target.mBorderView = null;
    target.mFlagSelected = null;
  }
}

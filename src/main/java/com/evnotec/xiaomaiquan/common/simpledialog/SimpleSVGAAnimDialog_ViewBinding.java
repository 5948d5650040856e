/*
 * ButterKnife binding for SimpleSVGAAnimDialog: it looks up svga_image under the source view as a
 * required SVGAImageView and stores it in mSVGAImageView. unbind nulls that field and drops the
 * target.
 */
package com.evnotec.xiaomaiquan.common.simpledialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.opensource.svgaplayer.SVGAImageView;
import com.evnotec.xiaomaiquan.R;

public class SimpleSVGAAnimDialog_ViewBinding implements Unbinder {
  private SimpleSVGAAnimDialog target;

  @UiThread
  public SimpleSVGAAnimDialog_ViewBinding(SimpleSVGAAnimDialog target, View source) {
    this.target = target;

    target.mSVGAImageView = Utils.findRequiredViewAsType(source, R.id.svga_image, "field 'mSVGAImageView'", SVGAImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleSVGAAnimDialog target = this.target;
    // A repeated unbind throws because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSVGAImageView = null;
  }
}

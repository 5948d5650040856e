/*
 * Fills and clears the PhotoView field of ImagePicker2PagerViewHolder. The constructor looks up
 * R.id.image in the source view and throws if it is missing or is not a PhotoView.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;
import com.evnotec.xiaomaiquan.R;

public class ImagePicker2PagerViewHolder_ViewBinding implements Unbinder {
    private ImagePicker2PagerViewHolder target;

    @UiThread
    public ImagePicker2PagerViewHolder_ViewBinding(ImagePicker2PagerViewHolder target, View source) {
        this.target = target;

        target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", PhotoView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImagePicker2PagerViewHolder target = this.target;
        // A second unbind throws, because the first one has already dropped the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImage = null;
    }
}

/*
 * Fills and clears the two image views of ImagePickerScrollImageViewHolder. The constructor finds
 * the thumbnail and the delete button by id and throws if either one is missing or is not an
 * ImageView.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;

public class ImagePickerScrollImageViewHolder_ViewBinding implements Unbinder {
    private ImagePickerScrollImageViewHolder target;

    @UiThread
    public ImagePickerScrollImageViewHolder_ViewBinding(ImagePickerScrollImageViewHolder target, View source) {
        this.target = target;

        target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
        target.imageDelete = Utils.findRequiredViewAsType(source, R.id.image_delete, "field 'imageDelete'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImagePickerScrollImageViewHolder target = this.target;
        // Throws on a second unbind, since the target was set to null by the first call; after
        // that check both view fields are reset to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImage = null;
        target.imageDelete = null;
    }
}

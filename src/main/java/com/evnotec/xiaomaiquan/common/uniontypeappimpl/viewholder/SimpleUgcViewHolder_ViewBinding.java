/*
 * Sets and clears the SimpleUgcView field of SimpleUgcViewHolder. The constructor requires a view
 * with id ugc_view of that type in the source view and throws if none is found.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.widget.ugc.SimpleUgcView;

public class SimpleUgcViewHolder_ViewBinding implements Unbinder {
    private SimpleUgcViewHolder target;

    @UiThread
    public SimpleUgcViewHolder_ViewBinding(SimpleUgcViewHolder target, View source) {
        this.target = target;

        target.mUgcView = Utils.findRequiredViewAsType(source, R.id.ugc_view, "field 'mUgcView'", SimpleUgcView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SimpleUgcViewHolder target = this.target;
        // A second unbind throws, since the first one has already cleared the target reference;
        // the view field is then set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUgcView = null;
    }
}

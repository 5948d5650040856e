/*
 * Common base for the app's union-type view holders. Both constructors first hand the layout id or
 * view to UnionTypeViewHolder and then run ButterKnife binding on the item view, so subclass
 * @BindView fields are filled before any onBind.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.idonans.uniontype.Host;
import com.idonans.uniontype.UnionTypeViewHolder;

public abstract class BaseViewHolder<T> extends UnionTypeViewHolder<T> {

    public BaseViewHolder(@NonNull Host host, int layoutId) {
        super(host, layoutId);
        ButterKnife.bind(this, this.itemView);
    }

    public BaseViewHolder(@NonNull Host host, @NonNull View itemView) {
        super(host, itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Stops the direct parent from intercepting the current touch gesture. A null view, or a view
     * with no parent, is ignored.
     */
    public static void requestParentDisallowInterceptTouchEvent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

}

/*
 * Base view holder whose item view is the given ViewGroup itself. The constructor first runs the
 * addBackground hook and then adds the content view into that group, so anything the hook adds
 * comes before the content in child order.
 */
package com.evnotec.xiaomaiquan.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.NotImplementedError;

public abstract class EasyRecycleViewHolder<T> extends RecyclerView.ViewHolder {

    public EasyRecycleViewHolder(@NonNull ViewGroup parent) {
        super(parent);
        addBackground(parent);

        parent.addView(getContentView(parent.getContext(), parent));
    }

    public abstract void bindData(T data);

    /**
     * 生成背景
     *
     * @param parent viewGroup
     */
    public void addBackground(ViewGroup parent) {

    }

    public View getContentView(Context context, ViewGroup parent) {
        return getContentView(context);
    }

    /**
     * Subclasses must override one of the two getContentView methods, or construction throws
     * NotImplementedError.
     */
    public View getContentView(Context context) {
        throw new NotImplementedError();
    }

    public Context getContext() {
        return itemView.getContext();
    }
}

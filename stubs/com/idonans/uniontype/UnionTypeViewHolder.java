// Stand-in for com.idonans.uniontype (idonans uniontype library): a small working replacement written from this app's calls.
package com.idonans.uniontype;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class UnionTypeViewHolder<T> extends RecyclerView.ViewHolder {

    @NonNull
    public final Host host;

    /**
     * Inflates the layout into the host's RecyclerView (not attached).
     */
    public UnionTypeViewHolder(@NonNull Host host, int layoutId) {
        this(host, LayoutInflater.from(host.getRecyclerView().getContext())
                .inflate(layoutId, host.getRecyclerView(), false));
    }

    public UnionTypeViewHolder(@NonNull Host host, @NonNull View itemView) {
        super(itemView);
        this.host = host;
    }

    public abstract void onBind(int position, T itemObject);

}

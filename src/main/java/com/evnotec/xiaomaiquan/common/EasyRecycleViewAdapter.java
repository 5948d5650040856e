/*
 * Base RecyclerView adapter that shows a list of items, binds each one through an
 * EasyRecycleViewHolder and reports row clicks with the item and its position.
 */
package com.evnotec.xiaomaiquan.common;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class EasyRecycleViewAdapter<T> extends RecyclerView.Adapter {

    protected List<T> mDatas = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * Adopts the given list itself, not a copy, and then redraws all rows. A null list is ignored
     * and the old list is kept.
     */
    public void syncDatas(ArrayList<T> data) {
        if (data != null) {
            mDatas = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list without notifying the view, and if the list came from syncDatas, the
     * caller's list is emptied too.
     */
    public void clear() {
        mDatas.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((EasyRecycleViewHolder) viewHolder).bindData(mDatas.get(position));

        // The position is read when the click happens rather than when the row is bound, so a row
        // that has moved since binding reports its current item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(mDatas.get(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Does nothing here, and subclasses may override it.
     */
    public void preLoadNextItem(int currentPosition) {

    }

    public interface OnItemClickListener<T> {
        void OnItemClick(T data, int position);
    }
}

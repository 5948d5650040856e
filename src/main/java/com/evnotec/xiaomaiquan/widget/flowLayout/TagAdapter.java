package com.evnotec.xiaomaiquan.widget.flowLayout;

import android.view.View;

import java.util.List;

/**
 * Items of a {@link TagFlowLayout}; getView makes the view shown for one item.
 */
public abstract class TagAdapter<T> {

    private final List<T> mData;

    public TagAdapter(List<T> data) {
        mData = data;
    }

    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}

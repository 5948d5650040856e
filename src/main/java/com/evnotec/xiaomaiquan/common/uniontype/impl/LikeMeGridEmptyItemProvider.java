/*
 * Registers a view type whose layout is static and whose bind does nothing, so any data object
 * placed under this type is ignored.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

public class LikeMeGridEmptyItemProvider extends BaseUnionTypeItemProvider<Object> {

    public LikeMeGridEmptyItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        return 47;
    }

    @Override
    public int layout() {
        return R.layout.union_type_like_me_grid_empty_item;
    }

    /**
     * Nothing to bind: the layout carries all its content, and the data object, whatever its type,
     * is never read.
     */
    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionTypeDataObject, DataObject<Object> dataObject) {
    }

}

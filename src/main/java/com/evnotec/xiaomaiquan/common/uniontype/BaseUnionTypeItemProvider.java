/*
 * Base for item providers whose rows are UnionTypeDataObject items. convert unwraps each row's
 * dataObject and hands it, typed as DataObject<T>, to the subclass's onBindViewHolder. The adapter
 * and the RecyclerView are fixed at construction for subclasses to use.
 */
package com.evnotec.xiaomaiquan.common.uniontype;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public abstract class BaseUnionTypeItemProvider<T> extends BaseItemProvider<UnionTypeDataObject, BaseViewHolder> {

    public final UnionTypeAdapter adapter;
    public final RecyclerView recyclerView;

    protected BaseUnionTypeItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, UnionTypeDataObject unionTypeDataObject, int i) {
        DataObject<T> dataObject = unionTypeDataObject.dataObject;
        onBindViewHolder(baseViewHolder, unionTypeDataObject, dataObject);
    }

    protected abstract void onBindViewHolder(BaseViewHolder baseViewHolder, UnionTypeDataObject unionTypeDataObject, DataObject<T> dataObject);

}

/*
 * Binds a SimpleLocation into a search-result row of two text lines. Unlike the plain picker row,
 * it has no selection marker and reads no extra objects, and it shows spanTitle in place of title.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.locationpicker.SimpleLocation;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

public class LocationPickerSimpleLocationSearchItemProvider extends BaseUnionTypeItemProvider<SimpleLocation> {

    public LocationPickerSimpleLocationSearchItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        return 6;
    }

    @Override
    public int layout() {
        return R.layout.union_type_location_picker_simple_location_search_item;
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionTypeDataObject, DataObject<SimpleLocation> dataObject) {
        Viewer viewer = new Viewer(holder);
        SimpleLocation simpleLocation = dataObject.object;

        // A null location fails here with a NullPointerException rather than later inside the text
        // binding.
        Preconditions.checkNotNull(simpleLocation);

        // The title line reads spanTitle, while the address line reads the same address field as
        // the plain picker row.
        viewer.mText1.setText(simpleLocation.spanTitle);
        viewer.mText2.setText(simpleLocation.address);
    }

    private static class Viewer {
        private TextView mText1;
        private TextView mText2;

        private Viewer(BaseViewHolder holder) {
            mText1 = holder.getView(R.id.text_1);
            mText2 = holder.getView(R.id.text_2);
        }
    }

}

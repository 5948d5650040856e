/*
 * Binds a SimpleLocation into a picker row with a title line, an address line and a selection
 * marker. The chosen location lives in a SimpleLocationWrapper passed as the first extra object.
 * The marker shows only on the row whose location is that exact instance.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.locationpicker.SimpleLocation;
import com.evnotec.xiaomaiquan.common.locationpicker.SimpleLocationWrapper;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

public class LocationPickerSimpleLocationItemProvider extends BaseUnionTypeItemProvider<SimpleLocation> {

    public LocationPickerSimpleLocationItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        return 5;
    }

    @Override
    public int layout() {
        return R.layout.union_type_location_picker_simple_location_item;
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionTypeDataObject, DataObject<SimpleLocation> dataObject) {
        Viewer viewer = new Viewer(holder);
        SimpleLocation simpleLocation = dataObject.object;
        SimpleLocationWrapper simpleLocationWrapper = dataObject.getExtObjectObject1(null);
        // The first extra flag defaults to false; when set, the title line shows a fixed
        // placeholder label instead of the location's title.
        boolean forceSpanLocationText = dataObject.getExtObjectBoolean1(false);

        // Both the location and its wrapper must be present; checkNotNull throws a
        // NullPointerException otherwise.
        Preconditions.checkNotNull(simpleLocation);
        Preconditions.checkNotNull(simpleLocationWrapper);

        if (forceSpanLocationText) {
            viewer.mText1.setText("[位置]");
        } else {
            viewer.mText1.setText(simpleLocation.title);
        }

        viewer.mText2.setText(simpleLocation.address);

        // This is an identity comparison, so an equal but separate SimpleLocation object does not
        // count as selected. INVISIBLE rather than GONE keeps the marker's space, so rows line up
        // whether selected or not.
        if (simpleLocationWrapper.get() == simpleLocation) {
            viewer.mFlagSelect.setVisibility(View.VISIBLE);
        } else {
            viewer.mFlagSelect.setVisibility(View.INVISIBLE);
        }
    }

    private static class Viewer {
        private View mFlagSelect;
        private TextView mText1;
        private TextView mText2;

        private Viewer(BaseViewHolder holder) {
            mFlagSelect = holder.getView(R.id.flag_select);
            mText1 = holder.getView(R.id.text_1);
            mText2 = holder.getView(R.id.text_2);
        }
    }

}

/*
 * Fills one cell of a multi-image picker grid by setting the ImageInfo's path as the URL of a
 * WebImageView. Nothing else is bound, so the cell shows only the image.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.multiimagepicker.ImageData;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.common.view.WebImageView;

public class MultiImagePickerGridItemProvider extends BaseUnionTypeItemProvider<ImageData.ImageInfo> {
    private class Viewer {
        private WebImageView mImage;

        private Viewer(BaseViewHolder holder) {
            mImage = (WebImageView) holder.getView(R.id.image);
        }
    }

    public MultiImagePickerGridItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        // View type 39 links grid image items to this provider's layout.
        return 39;
    }

    @Override
    public int layout() {
        return R.layout.union_type_multi_image_picker_grid_item;
    }

    @Override
    protected void onBindViewHolder(final BaseViewHolder holder, final UnionTypeDataObject unionDataObject, DataObject<ImageData.ImageInfo> dataObject) {
        final Viewer viewer = new Viewer(holder);
        final ImageData.ImageInfo mediaInfo = dataObject.object;
        // Binding requires the item's first extra object to be a non-null ImageData; otherwise
        // checkNotNull throws a NullPointerException.
        ImageData mediaData = Preconditions.checkNotNull(dataObject.getExtObjectObject1(null));
        viewer.mImage.setUrl(mediaInfo.path);
    }
}

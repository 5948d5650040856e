/*
 * Binds one ImageInfo into a zoomable PhotoView page for the image picker's pager. Each bind loads
 * the item's path through Glide and passes single taps on the photo to the adapter's item-click
 * listener, so the host screen decides what a tap does.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.common.base.Preconditions;
import com.idonans.lang.util.ContextUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.imagepicker.ImageData;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

public class ImagePickerPagerItemProvider extends BaseUnionTypeItemProvider<ImageData.ImageInfo> {

    public ImagePickerPagerItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public int layout() {
        return R.layout.union_type_image_picker_pager_item;
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionTypeDataObject, DataObject<ImageData.ImageInfo> dataObject) {
        Viewer viewer = new Viewer(holder);
        ImageData.ImageInfo data = dataObject.object;
        // The bind requires the ImageData as the item's first extra object, and checkNotNull
        // throws a NullPointerException when it is missing, so every ImageInfo added to this
        // adapter must carry it.
        ImageData imageData = (ImageData) Preconditions.checkNotNull(dataObject.getExtObjectObject1(null));

        // centerInside shrinks an image larger than the view to fit and never crops it, leaving
        // zooming to PhotoView.
        RequestOptions options = new RequestOptions().centerInside();
        Glide.with(ContextUtil.getContext())
                .load(data.path)
                .apply(options)
                .into(viewer.mImage);

        // PhotoView reports taps through its view-tap listener. The position is looked up on each
        // tap rather than captured at bind time, and a tap does nothing when no item-click
        // listener is set.
        viewer.mImage.setOnViewTapListener((view, v, v1) -> {
            if (adapter.getOnItemClickListener() != null) {
                adapter.getOnItemClickListener().onItemClick(adapter, view, adapter.getClickPosition(holder));
            }
        });
    }

    private static class Viewer {
        private PhotoView mImage;

        private Viewer(BaseViewHolder holder) {
            mImage = holder.getView(R.id.image);
        }
    }

}

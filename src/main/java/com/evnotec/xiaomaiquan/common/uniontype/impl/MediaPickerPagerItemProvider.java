/*
 * Shows one picked image at full size in a pager page. It loads the MediaInfo's local path as a
 * bitmap into a PhotoView, scaled with centerInside so the whole image fits inside the view. Taps
 * on the image are forwarded to the adapter's item click listener.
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
import com.evnotec.xiaomaiquan.common.mediapicker.MediaData;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;

public class MediaPickerPagerItemProvider extends BaseUnionTypeItemProvider<MediaData.MediaInfo> {
    private static class Viewer {
        private PhotoView mImage;

        private Viewer(BaseViewHolder holder) {
            mImage = (PhotoView) holder.getView(R.id.image);
        }
    }

    public MediaPickerPagerItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        // View type 43; the other providers in these files use 0, 38, 39 and 44.
        return 43;
    }

    @Override
    public int layout() {
        return R.layout.union_type_media_picker_pager_item;
    }

    @Override
    protected void onBindViewHolder(final BaseViewHolder holder, final UnionTypeDataObject unionDataObject, DataObject<MediaData.MediaInfo> dataObject) {
        final Viewer viewer = new Viewer(holder);
        final MediaData.MediaInfo mediaInfo = dataObject.object;
        // Binding requires the item's first extra object to be a non-null MediaData; if it is
        // missing, checkNotNull throws a NullPointerException.
        MediaData mediaData = Preconditions.checkNotNull(dataObject.getExtObjectObject1(null));

        RequestOptions requestOptions = new RequestOptions()
                .centerInside();
        Glide.with(ContextUtil.getContext())
                .asBitmap()
                .load(mediaInfo.path)
                .apply(requestOptions)
                .into(viewer.mImage);

        // PhotoView reports taps through its own view-tap listener. Each tap is passed on here to
        // the adapter's item click listener, if one is set, using the position that
        // getClickPosition returns for this holder.
        viewer.mImage.setOnViewTapListener((view, v, v1) -> {
            if (adapter.getOnItemClickListener() != null) {
                adapter.getOnItemClickListener().onItemClick(adapter, view, adapter.getClickPosition(holder));
            }
        });
    }
}

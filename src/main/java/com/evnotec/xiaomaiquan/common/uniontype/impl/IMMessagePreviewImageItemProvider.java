/*
 * Binds an image preview row: it loads the message's best image URI into a zoomable PhotoView with
 * Glide and forwards taps on the photo to the adapter's item click listener.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.common.base.Preconditions;
import com.idonans.lang.util.ContextUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

public class IMMessagePreviewImageItemProvider extends IMMessageItemProvider {

    public IMMessagePreviewImageItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    //消息跟布局绑定
    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionDataObject, DataObject<ChatMessage> data) {
        Viewer viewer = new Viewer(holder);
        ChatMessage message = data.object;
        // A null message fails here with a NullPointerException before Glide is called.
        Preconditions.checkNotNull(message);

        // centerInside fits the whole image inside the view without cropping and does not scale it
        // up.
        RequestOptions requestOptions = new RequestOptions().centerInside();
        Glide.with(ContextUtil.getContext())
                .load(message.getImageBestUri())
                .apply(requestOptions)
                .into(viewer.mImage);

        // PhotoView takes the touches for zoom and pan, so taps are caught through its view-tap
        // listener and passed on as an item click with the holder's position from
        // getClickPosition.
        viewer.mImage.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // With no listener registered the tap is ignored.
                if (adapter.getOnItemClickListener() != null) {
                    adapter.getOnItemClickListener().onItemClick(adapter, view, adapter.getClickPosition(holder));
                }
            }
        });
    }

    @Override
    public int viewType() {
        return 16;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_preview_item_image;
    }

    private static class Viewer {
        private PhotoView mImage;

        private Viewer(BaseViewHolder holder) {
            mImage = holder.getView(R.id.image);
        }
    }
}

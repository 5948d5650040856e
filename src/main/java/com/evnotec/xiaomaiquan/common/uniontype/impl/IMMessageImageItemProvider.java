/*
 * Shared binding for image chat rows. Subclasses supply viewType and layout, and may add their own
 * views after calling this onBindViewHolder. A bind requires a non-null message. It updates the
 * time label, sizes the image container from the message's stored width and height, gives the
 * message to the image view, and registers click and long-click on the container.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.widget.IMImageView;
import com.evnotec.xiaomaiquan.widget.ResizeImageView;

public abstract class IMMessageImageItemProvider extends IMMessageItemProvider {

    public IMMessageImageItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject item, DataObject<ChatMessage> data) {
        Viewer viewer = new Viewer(helper);

        ChatMessage chatMessage = data.object;
        // A null message fails here with a NullPointerException before any view is touched.
        Preconditions.checkNotNull(chatMessage);

        updateMessageTimeView(viewer.mMessageTime, helper, data);

        // The container is sized from the message's width and height before the image view
        // receives the message.
        viewer.mResizeImageView.setImageSize(chatMessage.msgImageWidth, chatMessage.msgImageHeight);
        viewer.mImage.setChatMessage(chatMessage);

        // These register resize_image_view with the adapter's child click and long-click callbacks
        // rather than handling the taps here.
        helper.addOnClickListener(R.id.resize_image_view);
        helper.addOnLongClickListener(R.id.resize_image_view);
    }

    /**
     * Every subclass layout must contain message_time, resize_image_view and image, because all
     * three are looked up on each bind.
     */
    private static class Viewer {

        private TextView mMessageTime;
        private ResizeImageView mResizeImageView;
        private IMImageView mImage;

        private Viewer(BaseViewHolder viewHolder) {
            mMessageTime = viewHolder.getView(R.id.message_time);
            mResizeImageView = viewHolder.getView(R.id.resize_image_view);
            mImage = viewHolder.getView(R.id.image);
        }
    }
}

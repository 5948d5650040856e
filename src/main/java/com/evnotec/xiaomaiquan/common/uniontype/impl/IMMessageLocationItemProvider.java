/*
 * Shared binding for location chat rows, kept abstract so the sending and receiving subclasses
 * supply the view type and layout and add their own views after calling this bind. It fills the
 * time header through the base provider, sizes a square preview, points the image view at the
 * whole message, sets the place title and address text, and registers the preview for click and
 * long-click callbacks on the adapter.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.idonans.lang.util.DimenUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.widget.IMImageView;
import com.evnotec.xiaomaiquan.widget.ResizeImageView;

public abstract class IMMessageLocationItemProvider extends IMMessageItemProvider {

    private final int mLocationImageSize;

    public IMMessageLocationItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
        // Computed once in the constructor and reused for every bind; the same value serves as
        // both width and height.
        mLocationImageSize = DimenUtil.dp2px(200);
    }

    //消息跟布局绑定
    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionDataObject, DataObject<ChatMessage> data) {
        Viewer viewer = new Viewer(holder);
        ChatMessage message = data.object;
        // Throws a NullPointerException if the data object carries no message, before any view is
        // changed.
        Preconditions.checkNotNull(message);

        updateMessageTimeView(viewer.mMessageTime, holder, data);

        viewer.mResizeImageView.setImageSize(mLocationImageSize, mLocationImageSize);
        viewer.mImage.setChatMessage(message);
        viewer.mTitle.setText(message.msgLocationTitle);
        viewer.mAddress.setText(message.msgLocationAddress);
        // Registering the preview's id lets taps and long presses on it reach the adapter's child
        // click listeners rather than being handled here.
        holder.addOnClickListener(R.id.resize_image_view);
        holder.addOnLongClickListener(R.id.resize_image_view);
    }

    /**
     * 视图绑定
     */
    private static class Viewer {
        private TextView mMessageTime;
        private ResizeImageView mResizeImageView;
        private IMImageView mImage;
        private TextView mTitle;
        private TextView mAddress;

        private Viewer(BaseViewHolder holder) {
            mMessageTime = holder.getView(R.id.message_time);
            mResizeImageView = holder.getView(R.id.resize_image_view);
            mImage = holder.getView(R.id.image);
            mTitle = holder.getView(R.id.title);
            mAddress = holder.getView(R.id.address);
        }
    }
}

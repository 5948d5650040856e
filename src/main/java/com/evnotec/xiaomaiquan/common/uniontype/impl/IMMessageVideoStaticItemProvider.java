/*
 * Shared binding for video message rows that show a still image. It fills the time header, sizes
 * the image box from the message's video width and height, and hands the message to the image
 * view. It also shows the duration and registers click and long-click on the image box. The sent
 * and received subclasses call this first and then bind their own views; the view type and layout
 * come from them.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.common.base.Preconditions;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.utils.FormatUtil;
import com.evnotec.xiaomaiquan.widget.IMImageView;
import com.evnotec.xiaomaiquan.widget.ResizeImageView;

public abstract class IMMessageVideoStaticItemProvider extends IMMessageItemProvider {

    public IMMessageVideoStaticItemProvider(UnionTypeAdapter adapter, RecyclerView host) {
        super(adapter, host);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject item, final DataObject<ChatMessage> data) {
        Viewer viewer = new Viewer(helper);
        ChatMessage chatMessage = data.object;
        // Throws a NullPointerException when the data object carries no message, before any view
        // is touched.
        Preconditions.checkNotNull(chatMessage);

        updateMessageTimeView(viewer.mMessageTime, helper, data);

        viewer.mResizeImageView.setImageSize(chatMessage.msgVideoWidth, chatMessage.msgVideoHeight);
        viewer.mImage.setChatMessage(chatMessage);
        // 时长至少显示一秒
        viewer.mTime.setText(FormatUtil.getHumanTimeDuration2(Math.max(1000L, chatMessage.msgVideoDuration)));
        // Registering the image box's id routes its clicks and long clicks to the adapter's
        // item-child listeners, so the row's tap handling lives outside this class.
        helper.addOnClickListener(R.id.resize_image_view);
        helper.addOnLongClickListener(R.id.resize_image_view);
    }

    private static class Viewer {

        private TextView mMessageTime;
        private ResizeImageView mResizeImageView;
        private IMImageView mImage;
        private View mActionPlay;
        private TextView mTime;

        private Viewer(BaseViewHolder helper) {
            mMessageTime = helper.getView(R.id.message_time);
            mResizeImageView = helper.getView(R.id.resize_image_view);
            mImage = helper.getView(R.id.image);
            mActionPlay = helper.getView(R.id.action_play);
            mTime = helper.getView(R.id.time);
        }
    }
}

/*
 * Binds a sent location row: after the shared location bind it gives the send-status view the
 * message's local id so that view follows this message.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.widget.IMMessageSendStatusView;

public class IMMessageLocationSendItemProvider extends IMMessageLocationItemProvider {

    public IMMessageLocationSendItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    //消息跟布局绑定
    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionDataObject, DataObject<ChatMessage> data) {
        // Time, preview, title and address come from the parent; this class only adds the status
        // view.
        super.onBindViewHolder(holder, unionDataObject, data);

        Viewer viewer = new Viewer(holder);
        ChatMessage message = data.object;

        // Uses message.id, the same local id other rows hand to their message-tracking views.
        viewer.mSendStatusView.setTargetLocalMessageId(message.id);
    }

    @Override
    public int viewType() {
        return 19;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_location_send;
    }

    private static class Viewer {
        private IMMessageSendStatusView mSendStatusView;

        private Viewer(BaseViewHolder holder) {
            mSendStatusView = holder.getView(R.id.send_status_view);
        }
    }
}

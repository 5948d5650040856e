/*
 * Binds a sent image message row. The shared image binding runs first, and then the row's
 * send-status view is pointed at the message's local id.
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

public class IMMessageImageSendItemProvider extends IMMessageImageItemProvider {

    public IMMessageImageSendItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject item, DataObject<ChatMessage> data) {
        // The shared image binding must complete before the send-specific status view is set up.
        super.onBindViewHolder(helper, item, data);

        Viewer viewer = new Viewer(helper);

        ChatMessage chatMessage = data.object;
        // Re-targeting by message id keeps a recycled holder's status in step with the message it
        // now shows.
        viewer.mSendStatusView.setTargetLocalMessageId(chatMessage.id);
    }

    @Override
    public int viewType() {
        // View type 9 pairs with the send layout, while the received provider uses 10.
        return 9;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_image_send;
    }

    private static class Viewer {

        private IMMessageSendStatusView mSendStatusView;

        private Viewer(BaseViewHolder viewHolder) {
            mSendStatusView = viewHolder.getView(R.id.send_status_view);
        }

    }
}

/*
 * Binds a sent text chat message row by running the parent text binding first, then pointing the
 * row's send-status view at the message's local id. It uses view type 7 with the sent-text layout.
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

public class IMMessageTextSendItemProvider extends IMMessageTextItemProvider {

    public IMMessageTextSendItemProvider(UnionTypeAdapter adapter, RecyclerView host) {
        super(adapter, host);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject item, final DataObject<ChatMessage> data) {
        super.onBindViewHolder(helper, item, data);
        Viewer viewer = new Viewer(helper);
        ChatMessage chatMessage = data.object;
        // Set on every bind, so a recycled holder's status view is retargeted to the message it
        // now shows rather than keeping the previous one.
        viewer.mSendStatusView.setTargetLocalMessageId(chatMessage.id);
    }

    @Override
    public int viewType() {
        // Distinct from the other view types used by the providers here (2, 3, 11, 12, 13 and 14).
        return 7;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_text_send;
    }

    private static class Viewer {
        private IMMessageSendStatusView mSendStatusView;

        private Viewer(BaseViewHolder helper) {
            mSendStatusView = helper.getView(R.id.send_status_view);
        }
    }
}

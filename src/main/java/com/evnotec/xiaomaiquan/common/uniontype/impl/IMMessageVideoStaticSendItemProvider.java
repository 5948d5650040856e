/*
 * Binds a sent still-video message row by running the shared video binding first, then pointing
 * the send-status view at the message's local id. It uses view type 13 with the sent-video layout.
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

public class IMMessageVideoStaticSendItemProvider extends IMMessageVideoStaticItemProvider {

    public IMMessageVideoStaticSendItemProvider(UnionTypeAdapter adapter, RecyclerView host) {
        super(adapter, host);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject item, final DataObject<ChatMessage> data) {
        super.onBindViewHolder(helper, item, data);
        Viewer viewer = new Viewer(helper);
        ChatMessage chatMessage = data.object;
        // Runs after the parent bind, which has already thrown on a null message, so this read of
        // the id is never reached with one.
        viewer.mSendStatusView.setTargetLocalMessageId(chatMessage.id);
    }

    @Override
    public int viewType() {
        // The received counterpart uses 14; both share the parent's binding.
        return 13;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_static_video_send;
    }

    private static class Viewer {

        private IMMessageSendStatusView mSendStatusView;

        private Viewer(BaseViewHolder helper) {
            mSendStatusView = helper.getView(R.id.send_status_view);
        }
    }
}

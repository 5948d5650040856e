/*
 * Sent animated heart: reuses the shared heart binding and adds a send-status widget bound to this
 * message by its local id.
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

/**
 * 动态小心心（发送出去的）
 */
public class IMMessageHeartDynamicSendItemProvider extends IMMessageHeartDynamicItemProvider {
    public IMMessageHeartDynamicSendItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject unionTypeDataObject, DataObject<ChatMessage> dataObject) {
        // The parent bind runs first, so the animation and loop state are settled before the
        // status view is bound.
        super.onBindViewHolder(helper, unionTypeDataObject, dataObject);
        final Viewer viewer = new Viewer(helper);
        final ChatMessage chatMessage = dataObject.object;

        // The status widget receives only the message's local id, reset on every bind so a
        // recycled row follows its current message.
        viewer.mSendStatusView.setTargetLocalMessageId(chatMessage.id);
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_heart_dynamic_send;
    }

    @Override
    public int viewType() {
        // View type 26 pairs with the layout for sent animated hearts.
        return 26;
    }

    private static class Viewer {
        private IMMessageSendStatusView mSendStatusView;

        private Viewer(BaseViewHolder helper) {
            mSendStatusView = helper.getView(R.id.send_status_view);
        }
    }

}

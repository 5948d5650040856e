/*
 * Binds a chat row for a sent static heart message. The parent provider's binding runs first, and
 * then the row's send-status view is pointed at the message's local id. Each bind looks up the
 * view again through a fresh Viewer, so nothing is cached between binds.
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

public class IMMessageHeartStaticSendItemProvider extends IMMessageHeartStaticItemProvider {

    public IMMessageHeartStaticSendItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject item, DataObject<ChatMessage> data) {
        // The parent binds the shared parts of the row first. This class only adds the
        // send-specific status view on top.
        super.onBindViewHolder(helper, item, data);

        Viewer viewer = new Viewer(helper);

        ChatMessage chatMessage = data.object;
        // The status view is keyed by the message's id, so a recycled holder is re-targeted to
        // whichever message it now shows.
        viewer.mSendStatusView.setTargetLocalMessageId(chatMessage.id);
    }

    @Override
    public int viewType() {
        // This view type id differs from the 10 and 9 returned by the image providers.
        return 24;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_heart_static_send;
    }

    /**
     * Holds the one view this subclass needs. It is rebuilt on every bind.
     */
    private static class Viewer {

        private IMMessageSendStatusView mSendStatusView;

        private Viewer(BaseViewHolder viewHolder) {
            mSendStatusView = viewHolder.getView(R.id.send_status_view);
        }

    }

}

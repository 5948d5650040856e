/*
 * Binds one kind of chat row in a RecyclerView: each bind looks up the row's views, lets the base
 * provider's updateMessageTimeView fill the time label, and passes the message's local id to the
 * custom content view, which renders the row from that id. The provider declares view type 49 and
 * its matching layout resource.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.widget.IMMessageLocalInOtherBlackListView;

public class IMMessageLocalInOtherBlackListItemProvider extends IMMessageItemProvider {

    public IMMessageLocalInOtherBlackListItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    //消息跟布局绑定
    @Override
    protected void onBindViewHolder(BaseViewHolder holder, UnionTypeDataObject unionDataObject, DataObject<ChatMessage> data) {
        Viewer viewer = new Viewer(holder);
        ChatMessage message = data.object;

        updateMessageTimeView(viewer.mMessageTime, holder, data);
        // Only the id is handed over; no other field of the message reaches the content view from
        // this method.
        viewer.mContentView.setTargetLocalMessageId(message.id);
    }

    @Override
    public int viewType() {
        return 49;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_local_in_other_black_list;
    }

    /**
     * Holds the two views looked up from the holder; a new one is built on every bind.
     */
    private static class Viewer {
        private TextView mMessageTime;
        private IMMessageLocalInOtherBlackListView mContentView;

        private Viewer(BaseViewHolder holder) {
            mMessageTime = holder.getView(R.id.message_time);
            mContentView = holder.getView(R.id.content_view);
        }
    }
}

/*
 * Binds the row shown for a local "in my blacklist" message in a chat. It reuses the shared
 * time-header rule from IMMessageItemProvider and hands the message's local id to the content
 * view.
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
import com.evnotec.xiaomaiquan.widget.IMMessageLocalInMyBlackListView;

public class IMMessageLocalInMyBlackListItemProvider extends IMMessageItemProvider {
    public IMMessageLocalInMyBlackListItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    public int viewType() {
        return 48;
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_message_item_local_in_my_black_list;
    }

    /**
     * The bound item is expected to carry a ChatMessage, so dataObject.object is read without a
     * null check.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject item, DataObject<ChatMessage> dataObject) {
        Viewer viewer = new Viewer(helper);
        ChatMessage message = dataObject.object;

        updateMessageTimeView(viewer.mMessageTime, helper, dataObject);

        viewer.mContentView.setTargetLocalMessageId(message.id);
    }

    /**
     * Holds the two child views, found by id in this row's layout, for one bind.
     */
    private static class Viewer {
        private TextView mMessageTime;
        private IMMessageLocalInMyBlackListView mContentView;

        private Viewer(BaseViewHolder helper) {
            mMessageTime = helper.getView(R.id.message_time);
            mContentView = helper.getView(R.id.content_view);
        }
    }
}

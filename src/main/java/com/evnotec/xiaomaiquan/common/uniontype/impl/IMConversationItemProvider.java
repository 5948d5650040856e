/*
 * Binds one chat conversation row and opens the one-to-one chat when the row is clicked. The bind
 * sets no text or image itself. It passes each widget only an id: the conversation id for top
 * status, unread count, time and last message, and the target user id for the avatar and name.
 * Viewer gathers the row's child views afresh on each bind.
 */
package com.evnotec.xiaomaiquan.common.uniontype.impl;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.BaseUnionTypeItemProvider;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeAdapter;
import com.evnotec.xiaomaiquan.common.uniontype.UnionTypeDataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.moudle.chat.single.SingleChatActivity;
import com.evnotec.xiaomaiquan.widget.IMConversationLastMessageOrDraftView;
import com.evnotec.xiaomaiquan.widget.IMConversationTimeView;
import com.evnotec.xiaomaiquan.widget.IMConversationTopStatusView;
import com.evnotec.xiaomaiquan.widget.IMConversationUnreadCountView;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;
import com.evnotec.xiaomaiquan.widget.UserCacheNameText;

/**
 * Marked deprecated, but it still binds and handles clicks for view type 1.
 */
@Deprecated
public class IMConversationItemProvider extends BaseUnionTypeItemProvider<ChatConversation> {
    public IMConversationItemProvider(UnionTypeAdapter adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder helper, UnionTypeDataObject unionTypeDataObject, DataObject<ChatConversation> dataObject) {
        final Viewer viewer = new Viewer(helper);
        final ChatConversation chatConversation = dataObject.object;

        viewer.mTopStatus.setTargetConversationId(chatConversation.id);
        viewer.mAvatar.setTargetUserId(chatConversation.targetUserId);
        viewer.mName.setTargetUserId(chatConversation.targetUserId);

        viewer.mUnreadCountView.setTargetConversationId(chatConversation.id);
        // The unread view's background flag is set on every bind, so a recycled row never keeps an
        // earlier value.
        viewer.mUnreadCountView.setOnlyDrawableBackground(false);

        viewer.mTime.setTargetConversationId(chatConversation.id);
        viewer.mMsg.setTargetConversationId(chatConversation.id);
    }

    @Override
    public void onClick(BaseViewHolder helper, UnionTypeDataObject unionTypeDataObject, int position) {
        ChatConversation chatConversation = (ChatConversation) unionTypeDataObject.dataObject.object;

        // The chat is started with the row view's context and the target user id, not the
        // conversation id.
        SingleChatActivity.start(helper.itemView.getContext(), chatConversation.targetUserId);
    }

    @Override
    public int layout() {
        return R.layout.union_type_im_conversation;
    }

    @Override
    public int viewType() {
        return 1;
    }

    private static class Viewer {

        private IMConversationTopStatusView mTopStatus;

        private UserCacheAvatar mAvatar;
        private IMConversationUnreadCountView mUnreadCountView;

        private IMConversationTimeView mTime;
        private UserCacheNameText mName;
        private IMConversationLastMessageOrDraftView mMsg;

        /**
         * Each widget is looked up in union_type_im_conversation. An id missing from that layout
         * would leave its field null and fail at bind.
         */
        private Viewer(BaseViewHolder helper) {
            mTopStatus = helper.getView(R.id.top_status);

            mAvatar = helper.getView(R.id.avatar);
            mUnreadCountView = helper.getView(R.id.unread_count_view);

            mTime = helper.getView(R.id.time);
            mName = helper.getView(R.id.name);
            mMsg = helper.getView(R.id.msg);
        }
    }

}

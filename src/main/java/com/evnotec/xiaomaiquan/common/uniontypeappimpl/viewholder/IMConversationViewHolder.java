/*
 * Binds a ChatConversation row of a union type list. onBind passes the conversation id or the
 * target user id to each custom child view, and each child view shows its own content from that
 * id. A click on the row opens the single chat with the target user. Only dataObject.object is
 * read; the extra objects and the flag are ignored.
 */
package com.evnotec.xiaomaiquan.common.uniontypeappimpl.viewholder;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.idonans.lang.util.ViewUtil;
import com.idonans.uniontype.Host;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.uniontype.DataObject;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.moudle.chat.single.SingleChatActivity;
import com.evnotec.xiaomaiquan.widget.IMConversationLastMessageOrDraftView;
import com.evnotec.xiaomaiquan.widget.IMConversationTimeView;
import com.evnotec.xiaomaiquan.widget.IMConversationTopStatusView;
import com.evnotec.xiaomaiquan.widget.IMConversationUnreadCountView;
import com.evnotec.xiaomaiquan.widget.UserCacheAvatar;
import com.evnotec.xiaomaiquan.widget.UserCacheNameText;

/**
 * Conversation row of the chat list (idonans union type); the same row and binding as the
 * deprecated uniontype.impl.IMConversationItemProvider. Each child view follows its id by itself.
 */
public class IMConversationViewHolder extends BaseViewHolder<DataObject<ChatConversation>> {

    @BindView(R.id.top_status)
    IMConversationTopStatusView mTopStatus;
    @BindView(R.id.avatar)
    UserCacheAvatar mAvatar;
    @BindView(R.id.unread_count_view)
    IMConversationUnreadCountView mUnreadCountView;
    @BindView(R.id.time)
    IMConversationTimeView mTime;
    @BindView(R.id.name)
    UserCacheNameText mName;
    @BindView(R.id.msg)
    IMConversationLastMessageOrDraftView mMsg;

    public IMConversationViewHolder(@NonNull Host host) {
        super(host, R.layout.union_type_im_conversation);
    }

    @Override
    public void onBind(int position, DataObject<ChatConversation> dataObject) {
        final ChatConversation chatConversation = dataObject.object;

        mTopStatus.setTargetConversationId(chatConversation.id);
        mAvatar.setTargetUserId(chatConversation.targetUserId);
        mName.setTargetUserId(chatConversation.targetUserId);
        mUnreadCountView.setTargetConversationId(chatConversation.id);
        // This is set on every bind because holders are reused. That keeps the setting from
        // depending on what a previous item left behind.
        mUnreadCountView.setOnlyDrawableBackground(false);
        mTime.setTargetConversationId(chatConversation.id);
        mMsg.setTargetConversationId(chatConversation.id);

        // The listener is replaced on every bind. The lambda captures this bind's
        // chatConversation, so a reused holder opens the chat of the item it currently shows.
        ViewUtil.onClick(itemView, v -> SingleChatActivity.start(itemView.getContext(), chatConversation.targetUserId));
    }

}

/*
 * Turns each frame received on one message client into a typed protocol object and offers it to a
 * chain of sub processors until one claims it. The chain starts with the send-result, chat and
 * ping handlers, and addFirstSubProcessor puts extra handlers ahead of them. A chat frame is first
 * passed to the client; saving and acknowledging run later on the received-message action queue of
 * IMManager. Each step rechecks that the session this processor was built for is still valid.
 */
package com.evnotec.xiaomaiquan.im.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.IMSession;
import com.evnotec.xiaomaiquan.im.IMSettings;
import com.evnotec.xiaomaiquan.im.core.Message;
import com.evnotec.xiaomaiquan.im.core.db.entity.Conversation;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Handles the frames a MessageClient receives: decodes the payload by frame type (2 ChatR,
 * 7 Ping, 15 Result) and offers it to the sub processors in order; the first that returns true
 * ends the chain. Received chat messages are stored, counted as unread, acknowledged and handed to
 * ExternalMessageReceivedActionDispatcher.
 */
public class MessageReceivedProcessor {

    /**
     * acceptMessageType filters by frame type before doSubProcess gets the decoded payload; T must
     * match what decode returns for that type.
     */
    public interface SubProcessor<T> {
        boolean acceptMessageType(int messageType);

        /**
         * @return true when the message was handled here
         */
        boolean doSubProcess(Message message, T trueMessage) throws Throwable;
    }

    /**
     * Raw types let one list hold processors of different payload types; doProcess calls them
     * unchecked.
     */
    private final List<SubProcessor> mSubProcessors = new ArrayList<>();

    @NonNull
    private final IMSession mSession;
    private final MessageClientManager.MessageClient mMessageClient;

    public MessageReceivedProcessor(IMSession session, MessageClientManager.MessageClient messageClient) {
        // Keeps its own IMSession built from the given one, so validity checks use the session
        // this processor was created for.
        mSession = new IMSession(session);
        mMessageClient = messageClient;
        mSubProcessors.add(new SendResultSubProcessor());
        mSubProcessors.add(new ChatRSubProcessor());
        mSubProcessors.add(new PingSubProcessor());
    }

    /**
     * Inserted at index 0, so the most recently added processor is tried before all the others.
     */
    public void addFirstSubProcessor(SubProcessor<?> processor) {
        mSubProcessors.add(0, processor);
    }

    @SuppressWarnings("unchecked")
    public boolean doProcess(Message message) {
        try {
            // Decoding happens once, before the chain; a parse error lands in the catch below and
            // the frame counts as unhandled.
            Object trueMessage = decode(message);
            for (SubProcessor processor : mSubProcessors) {
                // Checked before each processor, so a session that ended partway through the chain
                // stops further handling.
                if (!mSession.isValid()) {
                    return false;
                }
                if (processor.acceptMessageType(message.type) && processor.doSubProcess(message, trueMessage)) {
                    return true;
                }
            }
            Timber.v("no sub processor handled message:%s", message.toShortString());
        } catch (Throwable e) {
            Timber.e(e);
        }
        return false;
    }

    @Nullable
    private static Object decode(Message message) throws Exception {
        // A null payload is parsed as zero bytes, which protobuf reads as a message with every
        // field at its default; frame types without a case decode to null.
        byte[] data = message.data == null ? new byte[0] : message.data;
        switch (message.type) {
            case Message.TYPE_CHAT_R:
                return ProtoMessages.ChatR.parseFrom(data);
            case Message.TYPE_PING:
                return ProtoMessages.Ping.parseFrom(data);
            case Message.TYPE_RESULT:
                return ProtoMessages.Result.parseFrom(data);
            default:
                return null;
        }
    }

    /**
     * Results of chat messages this client sent (sign = local message id).
     */
    private class SendResultSubProcessor implements SubProcessor<ProtoMessages.Result> {
        @Override
        public boolean acceptMessageType(int messageType) {
            return messageType == Message.TYPE_RESULT;
        }

        @Override
        public boolean doSubProcess(Message message, ProtoMessages.Result trueMessage) {
            // False when the Result does not match a message this client is sending, which lets
            // the chain go on to the later processors.
            return MessageUploadManager.getInstance().onSendResult(mSession.sessionUserId, trueMessage);
        }
    }

    private static class PingSubProcessor implements SubProcessor<ProtoMessages.Ping> {
        @Override
        public boolean acceptMessageType(int messageType) {
            return messageType == Message.TYPE_PING;
        }

        @Override
        public boolean doSubProcess(Message message, ProtoMessages.Ping trueMessage) {
            // Claimed without any reply, so ping frames end the chain here.
            return true;
        }
    }

    private class ChatRSubProcessor implements SubProcessor<ProtoMessages.ChatR> {
        @Override
        public boolean acceptMessageType(int messageType) {
            return messageType == Message.TYPE_CHAT_R;
        }

        @Override
        public boolean doSubProcess(Message message, ProtoMessages.ChatR chatR) {
            // Runs on the receiving thread before the save is queued, so it happens even if the
            // session ends before the queued action runs.
            mMessageClient.updateLocalUserFirst(chatR);
            IMManager.getInstance().postReceivedMessageAction(() -> {
                if (!mSession.isValid()) {
                    return;
                }
                saveReceivedMessage(chatR);
                // The acknowledgement echoes the frame's send time and goes out after
                // saveReceivedMessage returns, including when the message type was ignored or no
                // row was inserted.
                mMessageClient.sendMessageReceivedResponse(chatR.getSendTime());
            });
            return true;
        }
    }

    /**
     * Chat types go to the chat with the other user, 50 to likes, 51 to comments, other types
     * above 99 (but 107) to notices; 11, 12, 107 and unknown types are not stored. Only a newly
     * stored message (not one already stored under its server id) counts as unread and is
     * dispatched; 107 is dispatched without being stored.
     */
    private void saveReceivedMessage(ProtoMessages.ChatR chatR) {
        final long sessionUserId = mSession.sessionUserId;
        ChatMessage chatMessage = ChatMessage.valueOf(chatR);
        boolean fromMe = chatMessage.fromUserId == sessionUserId;
        int type = chatMessage.msgType;
        if (type == IMConstant.MessageType.MESSAGE_TYPE_ACCOUNT_SIGNIN_AT_ANOTHER_ADDRESS) {
            ExternalMessageReceivedActionDispatcher.getInstance().onDispatchMessage(chatMessage, true, true);
            return;
        }

        Conversation conversation = null;
        ConversationManager conversationManager = ConversationManager.getInstance();
        if ((type >= IMConstant.MessageType.MESSAGE_TYPE_TEXT && type <= IMConstant.MessageType.MESSAGE_TYPE_LOCATION) || type == IMConstant.MessageType.MESSAGE_TYPE_HEART || type == IMConstant.MessageType.MESSAGE_TYPE_MATCH_SUCCESS) {
            // When the session user is the sender, the chat is filed under the receiver instead of
            // the sender.
            long targetUserId = fromMe ? chatMessage.toUserId : chatMessage.fromUserId;
            conversation = conversationManager.getChatConversationByTargetUserId(sessionUserId, targetUserId, true);
        } else if (type == IMConstant.MessageType.MESSAGE_TYPE_SYSTEM_LIKE) {
            conversation = conversationManager.getLikeConversation(sessionUserId);
        } else if (type == IMConstant.MessageType.MESSAGE_TYPE_SYSTEM_COMMENTS) {
            conversation = conversationManager.getCommentsConversation(sessionUserId);
        } else if (type > 99) {
            conversation = conversationManager.getNoticeConversation(sessionUserId);
        }
        if (conversation == null) {
            Timber.v("ignore received message type:%s, %s", type, chatMessage);
            return;
        }

        // A message for the conversation the user has in focus is stored as read, and so is any
        // message the user sent.
        boolean focused = IMSettings.getInstance().getCache(sessionUserId).getFocusConversationId() == conversation.id;
        boolean unread = !fromMe && !focused;
        chatMessage.conversationId = conversation.id;
        // Falls back to the device clock when the frame carries no positive server time.
        chatMessage.msgLocalTime = chatMessage.msgServerTime > 0 ? chatMessage.msgServerTime : System.currentTimeMillis();
        chatMessage.sendStatus = IMConstant.MessageSendStatus.SUCCESS;
        chatMessage.readStatus = unread ? IMConstant.MessageReadStatus.UNREAD : IMConstant.MessageReadStatus.READ;
        chatMessage.revertStatus = IMConstant.MessageRevertStatus.NORMAL;

        com.evnotec.xiaomaiquan.im.core.db.entity.Message localMessage = chatMessage.toDatabaseObject();
        MessageManager.getInstance().insert(sessionUserId, localMessage);
        // Such a message gets no unread increment and no dispatch.
        if (localMessage.id <= 0) {
            // already stored (redelivered) or not stored
            return;
        }
        chatMessage.id = localMessage.id;
        if (unread) {
            conversationManager.updateConversationUnreadCount(sessionUserId, conversation.id, 1);
        }
        ExternalMessageReceivedActionDispatcher.getInstance().onDispatchMessage(chatMessage, true, !fromMe);
    }
}

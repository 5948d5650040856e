/*
 * Process-wide entry point to the messaging layer. It holds the current session, passes it to the
 * upload and client managers, and forwards conversation and message requests to
 * ConversationManager, MessageManager and MessageUploadManager, converting database entities into
 * ChatConversation and ChatMessage. While no valid session exists, reads return an empty list,
 * null, false or -1, and writes return without effect. Each method copies the volatile session
 * into a local once, so a concurrent setSession cannot swap it between the validity check and the
 * call.
 */
package com.evnotec.xiaomaiquan.im;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.idonans.lang.Singleton;
import com.idonans.lang.thread.TaskQueue;
import com.evnotec.xiaomaiquan.common.SafetyRunnable;
import com.evnotec.xiaomaiquan.im.core.db.entity.Conversation;
import com.evnotec.xiaomaiquan.im.core.db.entity.Message;
import com.evnotec.xiaomaiquan.im.core.db.entity.Page;
import com.evnotec.xiaomaiquan.im.entity.ChatConversation;
import com.evnotec.xiaomaiquan.im.entity.ChatMessage;
import com.evnotec.xiaomaiquan.im.entity.ChatPage;
import com.evnotec.xiaomaiquan.im.impl.ChatMessageSendProcessor;
import com.evnotec.xiaomaiquan.im.impl.ConversationManager;
import com.evnotec.xiaomaiquan.im.impl.MessageClientManager;
import com.evnotec.xiaomaiquan.im.impl.MessageManager;
import com.evnotec.xiaomaiquan.im.impl.MessageUploadManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class IMManager {

    /**
     * Created lazily on the first getInstance call through the Singleton helper's create hook.
     */
    private static final Singleton<IMManager> sInstance = new Singleton<IMManager>() {
        @Override
        protected IMManager create() {
            return new IMManager();
        }
    };

    public static IMManager getInstance() {
        return sInstance.get();
    }

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private IMManager() {
    }

    /**
     * Send-side and receive-side actions go to separate queues, each built with an argument of 1.
     * Work posted to one therefore does not wait behind work in the other.
     */
    private final TaskQueue mSendMessageActionQueue = new TaskQueue(1);
    private final TaskQueue mReceivedMessageActionQueue = new TaskQueue(1);

    /**
     * Rebuilt on every setSession for the new session. It is null until the first call, and while
     * it is null sendChatMessage drops the message.
     */
    private volatile ChatMessageSendProcessor mChatMessageSendProcessor;

    /**
     * The session is stored first, then handed to the upload and client managers, then wrapped in
     * a new send processor. All three receive the same IMSession object. No validity check is made
     * on the arguments here.
     */
    public void setSession(long sessionUserId, String sessionToken) {
        Timber.v("setSession userId:%s", sessionUserId);
        mSession = new IMSession(sessionUserId, sessionToken);
        MessageUploadManager.getInstance().setSession(mSession);
        MessageClientManager.getInstance().setSession(mSession);
        mChatMessageSendProcessor = new ChatMessageSendProcessor(mSession);
    }

    /**
     * volatile so that a session set on one thread is seen by callers on other threads.
     */
    private volatile IMSession mSession;

    @Nullable
    public IMSession getSession() {
        return mSession;
    }

    /**
     * Returns IMConstant.EMPTY_SIGN (-1) when no session has been set. Unlike the other methods,
     * it does not check isValid.
     */
    public long getSessionUserId() {
        if (mSession == null) {
            return IMConstant.EMPTY_SIGN;
        }
        return mSession.sessionUserId;
    }

    /**
     * A null runnable is logged as an error and ignored rather than enqueued. Any other runnable
     * is wrapped in SafetyRunnable before queuing.
     */
    public void postSendMessageAction(Runnable runnable) {
        if (runnable == null) {
            Timber.e(new IllegalArgumentException("postSendMessageAction runnable is null"));
            return;
        }
        mSendMessageActionQueue.enqueue(new SafetyRunnable(runnable));
    }

    public void postReceivedMessageAction(Runnable runnable) {
        if (runnable == null) {
            Timber.e(new IllegalArgumentException("postReceivedMessageAction runnable is null"));
            return;
        }
        mReceivedMessageActionQueue.enqueue(new SafetyRunnable(runnable));
    }

    /**
     * Delegates without checking the session's validity; it only needs setSession to have run
     * once.
     */
    public void sendChatMessage(ChatMessage chatMessage) {
        if (mChatMessageSendProcessor != null) {
            mChatMessageSendProcessor.doProcess(chatMessage);
        }
    }

    /**
     * - 删除指定消息
     */
    public void deleteChatMessage(ChatMessage message) {
        if (message == null) {
            return;
        }
        // The upload for this message id is aborted before its row is deleted from the database.
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return;
        }
        MessageUploadManager.getInstance().abortMessageUpload(session.sessionUserId, message.id);
        MessageManager.getInstance().deleteMessage(session.sessionUserId, message.toDatabaseObject());
    }

    public void deleteAllChatMessage(ChatConversation conversation) {
        if (conversation == null) {
            return;
        }
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return;
        }
        // Same order as single deletion, but for the whole conversation id: abort every upload
        // there, then delete its messages. The conversation itself is kept.
        MessageUploadManager.getInstance().abortAllMessageUpload(session.sessionUserId, conversation.id);
        MessageManager.getInstance().deleteAllMessage(session.sessionUserId, conversation.id);
    }

    public void deleteChatConversation(ChatConversation conversation) {
        if (conversation == null) {
            return;
        }
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return;
        }
        // Only ordinary chats can be removed. Like, comment and notice conversations are logged
        // and left alone.
        if (conversation.systemType != IMConstant.ConversationSystemType.SYSTEM_TYPE_CHAT) {
            Timber.e("only can deleteChatConversation with systemType SYSTEM_TYPE_CHAT, current is:%s", conversation.systemType);
            return;
        }
        // Steps run in this order: abort uploads, delete the messages, then remove the
        // conversation.
        MessageUploadManager.getInstance().abortAllMessageUpload(session.sessionUserId, conversation.id);
        MessageManager.getInstance().deleteAllMessage(session.sessionUserId, conversation.id);
        ConversationManager.getInstance().removeConversation(session.sessionUserId, conversation.id);
    }

    public void updateConversationTopStatus(ChatConversation conversation) {
        if (conversation == null) {
            return;
        }
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return;
        }
        // Writes the top flag carried by the passed object, so the caller sets conversation.top
        // (NORMAL 0 or TOP 1) before calling.
        ConversationManager.getInstance().updateConversationTopStatus(session.sessionUserId, conversation.id, conversation.top);
    }

    @NonNull
    public List<ChatConversation> getAllChatConversation() {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return new ArrayList<>();
        }
        // Each database Conversation becomes one ChatConversation in the same order; for example,
        // three rows give a three-element list. The result list is presized to that count.
        List<Conversation> list = ConversationManager.getInstance().getAllChatConversation(session.sessionUserId);
        List<ChatConversation> result = new ArrayList<>(list.size());
        for (Conversation conversation : list) {
            result.add(ChatConversation.valueOf(conversation));
        }
        return result;
    }

    public boolean existChatConversationWithTargetUserId(long userId) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return false;
        }
        // Passes createIfNotExist as false, so this check never creates a conversation.
        return ConversationManager.getInstance().getChatConversationByTargetUserId(session.sessionUserId, userId, false) != null;
    }

    /**
     * - 获取会话
     */
    @Nullable
    public ChatConversation getChatConversationByTargetUserId(long userId, boolean createIfNotExist) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return null;
        }
        // With createIfNotExist true, ConversationManager may create the conversation. Null is
        // returned when it returns none.
        Conversation conversation = ConversationManager.getInstance().getChatConversationByTargetUserId(session.sessionUserId, userId, createIfNotExist);
        if (conversation == null) {
            return null;
        }
        return ChatConversation.valueOf(conversation);
    }

    @Nullable
    public ChatConversation getConversationById(long conversationId) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return null;
        }
        Conversation conversation = ConversationManager.getInstance().getConversationById(session.sessionUserId, conversationId);
        if (conversation == null) {
            return null;
        }
        return ChatConversation.valueOf(conversation);
    }

    /**
     * - 点赞的会话
     */
    @Nullable
    public ChatConversation getLikeConversation() {
        // The like, comment and notice getters share one shape: check for a valid session, fetch
        // that fixed conversation, return null if it is absent, otherwise convert it.
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return null;
        }
        Conversation conversation = ConversationManager.getInstance().getLikeConversation(session.sessionUserId);
        if (conversation == null) {
            return null;
        }
        return ChatConversation.valueOf(conversation);
    }


    /**
     * - 评论的会话
     */
    @Nullable
    public ChatConversation getCommentsConversation() {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return null;
        }
        Conversation conversation = ConversationManager.getInstance().getCommentsConversation(session.sessionUserId);
        if (conversation == null) {
            return null;
        }
        return ChatConversation.valueOf(conversation);
    }

    /**
     * - 通知的会话
     */
    @Nullable
    public ChatConversation getNoticeConversation() {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return null;
        }
        Conversation conversation = ConversationManager.getInstance().getNoticeConversation(session.sessionUserId);
        if (conversation == null) {
            return null;
        }
        return ChatConversation.valueOf(conversation);
    }

    /**
     * A false result covers both the no-session case and the case of no unread messages.
     */
    public boolean hasAnyUnreadMessages() {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return false;
        }
        return ConversationManager.getInstance().hasAnyUnreadMessage(session.sessionUserId);
    }

    public void updateConversationDaft(long conversationId, String draft) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return;
        }
        // The draft text is passed on exactly as given, whatever its value.
        ConversationManager.getInstance().updateConversationDraft(session.sessionUserId, conversationId, draft);
    }

    public void clearUnreadCount(long conversationId) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return;
        }
        // Passes Long.MIN_VALUE as the unread count value for this conversation.
        ConversationManager.getInstance().updateConversationUnreadCount(session.sessionUserId, conversationId, Long.MIN_VALUE);
    }

    @Nullable
    public ChatMessage getMessage(long messageId) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return null;
        }
        // Looks the message up by its local message id and converts the row into a ChatMessage.
        Message message = MessageManager.getInstance().getByLocalMessageId(session.sessionUserId, messageId);
        if (message == null) {
            return null;
        }
        return ChatMessage.valueOf(message);
    }

    public int getMessageUploadProgress(long localMessageId) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            // -1 signals that there is no valid session; any other value comes from
            // MessageUploadManager.
            return -1;
        }
        return MessageUploadManager.getInstance().getMessageUploadProgress(session.sessionUserId, localMessageId);
    }

    /**
     * getLatestMessages: 获取最新的消息
     */
    @Nullable
    public ChatPage<ChatMessage> getLatestMessages(long conversationId, int pageSize) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return null;
        }
        // Requests the latest messages with pageSize as the page size. ChatPage.valueOf then
        // converts each Message through ChatMessage.valueOf.
        Page<Message> list = MessageManager.getInstance().getLatestMessages(
                session.sessionUserId, conversationId, pageSize);
        return ChatPage.valueOf(list, ChatMessage::valueOf);
    }

    /**
     * getNewerMessages 获取 较新的消息
     */
    @Nullable
    public ChatPage<ChatMessage> getNewerMessages(long conversationId, long localMessageId, int pageSize) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return null;
        }
        // Newer and older paging both take localMessageId as the anchor, so a caller moves on by
        // passing an id from the page it already has.
        Page<Message> list = MessageManager.getInstance().getNewerMessages(
                session.sessionUserId, conversationId, localMessageId, pageSize);
        return ChatPage.valueOf(list, ChatMessage::valueOf);
    }

    /**
     * getOlderMessages: 获取较早的消息
     */
    @Nullable
    public ChatPage<ChatMessage> getOlderMessages(long conversationId, long localMessageId, int pageSize) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return null;
        }
        Page<Message> list = MessageManager.getInstance().getOlderMessages(
                session.sessionUserId, conversationId, localMessageId, pageSize);
        return ChatPage.valueOf(list, ChatMessage::valueOf);
    }

    /**
     * getNewerMessagesWithTypeImageOrVideo: 获取较新的带有 图片或视频 的消息
     */
    @Nullable
    public ChatPage<ChatMessage> getNewerMessagesWithTypeImageOrVideo(long conversationId, long localMessageId, int pageSize) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return null;
        }
        // Same anchored paging as above, but MessageManager limits the results to image and video
        // messages.
        Page<Message> list = MessageManager.getInstance().getNewerMessagesWithTypeImageOrVideo(
                session.sessionUserId, conversationId, localMessageId, pageSize);
        return ChatPage.valueOf(list, ChatMessage::valueOf);
    }

    /**
     * getOlderMessagesWithTypeImageOrVideo: 获取较早的带有 图片或视频 的消息
     */
    @Nullable
    public ChatPage<ChatMessage> getOlderMessagesWithTypeImageOrVideo(long conversationId, long localMessageId, int pageSize) {
        IMSession session = mSession;
        if (session == null || !session.isValid()) {
            return null;
        }
        Page<Message> list = MessageManager.getInstance().getOlderMessagesWithTypeImageOrVideo(
                session.sessionUserId, conversationId, localMessageId, pageSize);
        return ChatPage.valueOf(list, ChatMessage::valueOf);
    }


}

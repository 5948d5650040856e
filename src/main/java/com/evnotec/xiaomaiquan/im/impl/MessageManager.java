/*
 * Keeps one message store per signed-in session user and routes every message read and write
 * through it to the local message database. Lookups by local id go through a small in-memory cache
 * first, lookups by server id always hit the database, and page queries always go straight to the
 * database. Inserts, updates and deletes write the database, then adjust the owning conversation's
 * last message where needed and post local change events. Deletes also queue a remove request to
 * the server for any known server message ids, so that request is queued before the local rows are
 * removed.
 */
package com.evnotec.xiaomaiquan.im.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.collection.LruCache;

import com.idonans.lang.Singleton;
import com.evnotec.xiaomaiquan.Debug;
import com.evnotec.xiaomaiquan.common.SafetyRunnable;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.IMManager;
import com.evnotec.xiaomaiquan.im.core.db.IMMessageDatabaseProvider;
import com.evnotec.xiaomaiquan.im.core.db.entity.Conversation;
import com.evnotec.xiaomaiquan.im.core.db.entity.Message;
import com.evnotec.xiaomaiquan.im.core.db.entity.Page;
import com.evnotec.xiaomaiquan.localevent.LocalEventNoticeManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

import timber.log.Timber;

/**
 * Process-wide entry point; each public method picks the per-user store with getCache and forwards
 * to it, so a caller must always pass the session user id the data belongs to.
 */
@ThreadSafe
public class MessageManager {

    /**
     * When true, each outgoing remove request is logged in full before it is serialized and sent.
     */
    private static final boolean DEBUG_DETAIL = Debug.isDebugHttpBody();

    /**
     * Lazily builds the single instance the first time getInstance is called.
     */
    private static final Singleton<MessageManager> sInstance = new Singleton<MessageManager>() {
        @Override
        protected MessageManager create() {
            return new MessageManager();
        }
    };

    /**
     * Maps session user id to that user's store; entries are added and never removed here, and
     * every access holds this map's lock.
     */
    private final LongSparseArray<SessionMessageCache> mSessionUserMap = new LongSparseArray<>();

    private MessageManager() {
        // do nothing
    }

    public static MessageManager getInstance() {
        return sInstance.get();
    }

    @Nullable
    public Message getByLocalMessageId(long sessionUserId, long localMessageId) {
        return getCache(sessionUserId).getByLocalMessageId(localMessageId);
    }

    @Nullable
    public Message getByServerMessageId(long sessionUserId, long serverMessageId) {
        return getCache(sessionUserId).getByServerMessageId(serverMessageId);
    }

    /**
     * Has no return value; the message is only written when it has no local id yet (id <= 0) and a
     * positive conversation id.
     */
    @Nullable
    public void insert(long sessionUserId, Message message) {
        getCache(sessionUserId).insertMessage(message);
    }

    /**
     * Only acts on messages that already have a positive local id and conversation id.
     */
    @Nullable
    public void update(long sessionUserId, Message message) {
        getCache(sessionUserId).updateMessage(message);
    }

    /**
     * Removes the message locally and, when a server message id is known, asks the server to
     * remove it too.
     */
    public void deleteMessage(long sessionUserId, Message message) {
        getCache(sessionUserId).deleteMessage(message);
    }

    /**
     * Removes every local message of the conversation and queues a server remove for the server
     * ids returned by queryLatestServerMessageIds.
     */
    public void deleteAllMessage(long sessionUserId, long conversationId) {
        getCache(sessionUserId).deleteAllMessage(conversationId);
    }

    /**
     * The three page readers below are not cached; each call reads the database.
     */
    @NonNull
    public Page<Message> getLatestMessages(long sessionUserId, long conversationId, int pageSize) {
        return getCache(sessionUserId).getLatestMessages(conversationId, pageSize);
    }

    @NonNull
    public Page<Message> getNewerMessages(long sessionUserId, long conversationId, long messageId, int pageSize) {
        return getCache(sessionUserId).getNewerMessages(conversationId, messageId, pageSize);
    }

    @NonNull
    public Page<Message> getOlderMessages(long sessionUserId, long conversationId, long messageId, int pageSize) {
        return getCache(sessionUserId).getOlderMessages(conversationId, messageId, pageSize);
    }

    @NonNull
    public Page<Message> getNewerMessagesWithTypeImageOrVideo(long sessionUserId, long conversationId, long messageId, int pageSize) {
        return getCache(sessionUserId).getNewerMessagesWithTypeImageOrVideo(conversationId, messageId, pageSize);
    }

    @NonNull
    public Page<Message> getOlderMessagesWithTypeImageOrVideo(long sessionUserId, long conversationId, long messageId, int pageSize) {
        return getCache(sessionUserId).getOlderMessagesWithTypeImageOrVideo(conversationId, messageId, pageSize);
    }

    /**
     * Returns the store for the user, creating it on first use; always non-null.
     */
    private SessionMessageCache getCache(long sessionUserId) {
        SessionMessageCache sessionMessageCache;
        // Fast path: a short locked read so that most calls avoid the create branch.
        synchronized (mSessionUserMap) {
            sessionMessageCache = mSessionUserMap.get(sessionUserId);
        }
        if (sessionMessageCache != null) {
            return sessionMessageCache;
        }

        // Re-check under the lock, because another thread may have created the store between the
        // two locked blocks; without it two threads asking for user 7 at once could each build a
        // store and one would overwrite the other's cache.
        synchronized (mSessionUserMap) {
            sessionMessageCache = mSessionUserMap.get(sessionUserId);
            if (sessionMessageCache == null) {
                sessionMessageCache = new SessionMessageCache(sessionUserId);
                mSessionUserMap.put(sessionUserId, sessionMessageCache);
            }
            return sessionMessageCache;
        }
    }

    /**
     * Holds one user's cache and performs that user's database work; every database call passes
     * mSessionUserId.
     */
    @ThreadSafe
    private class SessionMessageCache {
        /**
         * Keyed by local message id; with the default entry size this holds at most 200 messages
         * and evicts the least recently used one beyond that.
         */
        @NonNull
        private LruCache<Long, Message> mFullCaches = new LruCache<>(200);
        private final long mSessionUserId;

        private SessionMessageCache(long sessionUserId) {
            mSessionUserId = sessionUserId;
        }

        private void addFullCache(Message message) {
            mFullCaches.put(message.id, message);
        }

        private void removeFullCache(long localMessageId) {
            mFullCaches.remove(localMessageId);
        }

        /**
         * Swaps in a new empty cache instead of evicting entries; this drops every cached message
         * of the user, not just one conversation's.
         */
        private void removeAllFullCache() {
            mFullCaches = new LruCache<>(200);
        }

        private Message getFullCache(long localMessageId) {
            return mFullCaches.get(localMessageId);
        }

        /**
         * Cache first, then the database; a database hit is cached so a second call with the same
         * local id is served from memory.
         */
        @Nullable
        private Message getByLocalMessageId(long localMessageId) {
            Message message = getFullCache(localMessageId);
            if (message != null) {
                Timber.v("getByLocalMessageId cache hint localMessageId:%s", localMessageId);
                return message;
            }

            Timber.v("getByLocalMessageId cache miss, try read from db, localMessageId:%s", localMessageId);
            message = IMMessageDatabaseProvider.getInstance().getTargetMessage(mSessionUserId, localMessageId, null);
            if (message != null) {
                addFullCache(message);
            }

            return message;
        }

        /**
         * The cache is keyed only by local id, so a server id can't be looked up in it; the found
         * message is still cached under its local id for later local-id reads.
         */
        @Nullable
        private Message getByServerMessageId(long serverMessageId) {
            Timber.v("getByServerMessageId not support cache, read from db, serverMessageId:%s", serverMessageId);
            // not support cache
            Message message = IMMessageDatabaseProvider.getInstance().getTargetMessageByServerMessageId(mSessionUserId, serverMessageId, null);
            if (message != null) {
                addFullCache(message);
            }
            return message;
        }

        /**
         * A positive local id means the message is already stored, so it is rejected; the new
         * message is not put into the cache here.
         */
        public void insertMessage(Message message) {
            if (message.id > 0) {
                Timber.v("ignore insertMessage, invalid local message id: %s", message.id);
                return;
            }
            if (message.conversationId <= 0) {
                Timber.v("ignore insertMessage, invalid conversation id: %s", message.conversationId);
                return;
            }

            // Duplicate guard for messages that came from the server: if a row with the same
            // server id exists, nothing is written. For example a message with msgId 900 arriving
            // twice is stored once; the lookup also caches the existing row.
            if (message.msgId > 0) {
                Message old = getByServerMessageId(message.msgId);
                if (old != null) {
                    Timber.v("ignore insertMessage, message already exists. old message id:%s, server message id:%s", old.id, old.msgId);
                    return;
                }
            }

            // After this call the notice below uses message.id as it reads after the insert.
            boolean success = IMMessageDatabaseProvider.getInstance().insertMessage(mSessionUserId, message);
            // A failed insert is logged. The conversation update and the change notice below are
            // skipped.
            if (!success) {
                Timber.e(new IllegalAccessError("insertMessage fail on database session user id:" + mSessionUserId + ", message:" + message));
                return;
            }

            // A stored message becomes the conversation's last message through
            // ConversationManager, which decides whether to replace it.
            ConversationManager.getInstance().updateConversationLastMessage(mSessionUserId, message);

            LocalEventNoticeManager.getInstance().notifyMessageChanged(mSessionUserId, message.conversationId, message.id);
        }

        /**
         * Unlike insert, a failed database update is only logged; the cache entry is still dropped
         * and the change is still announced.
         */
        public void updateMessage(Message message) {
            if (message.id <= 0) {
                Timber.v("ignore updateMessage, invalid local message id: %s", message.id);
                return;
            }
            if (message.conversationId <= 0) {
                Timber.v("ignore updateMessage, invalid conversationId:%s, local message id: %s", message.conversationId, message.id);
                return;
            }

            boolean success = IMMessageDatabaseProvider.getInstance().updateMessage(mSessionUserId, message);
            if (!success) {
                Timber.e(new IllegalAccessError("updateMessage fail on database session user id:" + mSessionUserId + ", message:" + message));
            }
            // Drops the cached copy instead of replacing it, so the next getByLocalMessageId reads
            // the row again from the database.
            removeFullCache(message.id);
            LocalEventNoticeManager.getInstance().notifyMessageChanged(mSessionUserId, message.conversationId, message.id);
        }

        /**
         * Steps run in this order: queue the server remove, delete the local row, repair the
         * conversation's last message, drop the cached copy, announce the delete.
         */
        public void deleteMessage(Message message) {
            // check params
            if (message.id <= 0) {
                Timber.v("ignore deleteMessage, invalid local message id: %s", message.id);
                return;
            }
            if (message.conversationId <= 0) {
                Timber.v("ignore deleteMessage, invalid conversationId:%s, local message id: %s", message.conversationId, message.id);
                return;
            }

            // 如果有独立的ServerMessageId，则先删除服务器
            List<Long> muMessageId = new ArrayList<>();
            // A message object without its server id may still have one stored; for example a
            // message with local id 42 and msgId 0 gets its server id from the database, and if
            // none is found no remove request is sent.
            if (message.msgId > 0) {
                muMessageId.add(message.msgId);
            } else {
                // 尝试读取ServerMessageId
                Long serverMessageId = IMMessageDatabaseProvider.getInstance().getServerMessageId(mSessionUserId, message.id);
                if (serverMessageId != null) {
                    muMessageId.add(serverMessageId);
                }
            }

            // The request is built and sent later on the IM send queue; the lambda captures the id
            // list, which is not changed after this point.
            if (!muMessageId.isEmpty()) {
                IMManager.getInstance().postSendMessageAction(new SafetyRunnable(() -> {
                    ProtoMessages.ChatS chatS = ProtoMessages.ChatS.newBuilder()
                            .setType(IMConstant.MessageType.MESSAGE_TYPE_REMOVE)
                            .setSign(-1)
                            .setData(ProtoMessages.MsgData.newBuilder()
                                    .addAllMsgIds(muMessageId)
                                    .build())
                            .build();
                    if (DEBUG_DETAIL) {
                        Timber.v("[DETAIL] >>> TYPE_CHAT_S %s", chatS);
                    }

                    // The remove request is serialized to bytes and wrapped in a chat-type core
                    // message for the message client.
                    MessageClientManager.getInstance().sendMessage(new com.evnotec.xiaomaiquan.im.core.Message()
                            .setType(com.evnotec.xiaomaiquan.im.core.Message.TYPE_CHAT_S)
                            .setData(chatS.toByteArray()));
                }));
            }

            // 删除本地数据
            boolean success = IMMessageDatabaseProvider.getInstance().deleteMessage(mSessionUserId, message);
            // A failed local delete is logged, but the conversation repair, cache removal and
            // delete notice still run.
            if (!success) {
                Timber.e(new IllegalAccessError("deleteMessage fail on database session user id:" + mSessionUserId + ", message:" + message));
            }

            // update conversation
            Conversation conversation = ConversationManager.getInstance().getConversationById(mSessionUserId, message.conversationId);
            // Only when the deleted message was the conversation's last one. The newest remaining
            // message is read after the local delete, so the deleted one cannot come back. If none
            // remain, the conversation is only announced as changed, so its row stops showing the
            // deleted message.
            if (conversation != null && conversation.lastMsgId == message.id) {
                // lastMsgId == message.id, try update.
                Page<Message> messagePage = IMMessageDatabaseProvider.getInstance().getLatestMessages(mSessionUserId, conversation.id, 1, null);
                // A page of size 1 from getLatestMessages holds the newest remaining message,
                // which becomes the new last message and is cached since it is likely to be read
                // next.
                if (messagePage.data != null && !messagePage.data.isEmpty()) {
                    Message lastMessage = messagePage.data.get(0);
                    if (lastMessage != null) {
                        addFullCache(lastMessage);
                        ConversationManager.getInstance().updateConversationLastMessage(mSessionUserId, lastMessage);
                    }
                } else {
                    LocalEventNoticeManager.getInstance().notifyConversationChanged(mSessionUserId, conversation.id, true);
                }
            }

            // Removed even when the local delete failed, so a stale copy can't be served from
            // memory.
            removeFullCache(message.id);

            // Carries the conversation and local id taken from the argument, so listeners can
            // remove that one row.
            LocalEventNoticeManager.getInstance().notifyMessageDelete(mSessionUserId, message.conversationId, message.id);
        }

        /**
         * Only the conversation id is checked; the user is fixed by this store.
         */
        public void deleteAllMessage(long conversationId) {
            // check params
            if (conversationId <= 0) {
                Timber.v("ignore delete all message, invalid conversationId: %s", conversationId);
                return;
            }

            // The server ids are read before the local rows are deleted, since they could not be
            // queried afterwards.
            List<Long> pendingRemovedServerMessageIds = IMMessageDatabaseProvider.getInstance().queryLatestServerMessageIds(mSessionUserId, conversationId);
            if (!pendingRemovedServerMessageIds.isEmpty()) {
                IMManager.getInstance().postSendMessageAction(new SafetyRunnable(() -> {
                    ProtoMessages.ChatS chatS = ProtoMessages.ChatS.newBuilder()
                            .setType(IMConstant.MessageType.MESSAGE_TYPE_REMOVE)
                            .setSign(-1)
                            .setData(ProtoMessages.MsgData.newBuilder()
                                    .addAllMsgIds(pendingRemovedServerMessageIds)
                                    .build())
                            .build();
                    if (DEBUG_DETAIL) {
                        Timber.v("[DETAIL] >>> TYPE_CHAT_S %s", chatS);
                    }

                    MessageClientManager.getInstance().sendMessage(new com.evnotec.xiaomaiquan.im.core.Message()
                            .setType(com.evnotec.xiaomaiquan.im.core.Message.TYPE_CHAT_S)
                            .setData(chatS.toByteArray()));
                }));
            }

            // A failure is logged; the cache reset and the notice below still happen.
            boolean success = IMMessageDatabaseProvider.getInstance().deleteAllMessage(mSessionUserId, conversationId);
            if (!success) {
                Timber.e(new IllegalAccessError("fail to delete all message on database session user id:" + mSessionUserId + ", conversationId:" + conversationId));
            }
            // The cache has no index by conversation, so the whole user's cache is cleared rather
            // than searching for this conversation's entries.
            removeAllFullCache();

            // The final flag matches the one used when a single delete leaves a conversation
            // empty.
            LocalEventNoticeManager.getInstance().notifyConversationChanged(mSessionUserId, conversationId, true);
        }

        /**
         * Straight database reads with no cache involvement; pageSize and the anchor messageId are
         * passed through unchanged.
         */
        @NonNull
        public Page<Message> getLatestMessages(long conversationId, int pageSize) {
            return IMMessageDatabaseProvider.getInstance().getLatestMessages(mSessionUserId, conversationId, pageSize, null);
        }

        @NonNull
        public Page<Message> getNewerMessages(long conversationId, long messageId, int pageSize) {
            return IMMessageDatabaseProvider.getInstance().getNewerMessages(mSessionUserId, conversationId, messageId, pageSize, null);
        }

        @NonNull
        public Page<Message> getOlderMessages(long conversationId, long messageId, int pageSize) {
            return IMMessageDatabaseProvider.getInstance().getOlderMessages(mSessionUserId, conversationId, messageId, pageSize, null);
        }

        /**
         * Same as the newer and older page readers but limited to image and video messages, as the
         * provider method names state.
         */
        @NonNull
        public Page<Message> getNewerMessagesWithTypeImageOrVideo(long conversationId, long messageId, int pageSize) {
            return IMMessageDatabaseProvider.getInstance().getNewerMessagesWithTypeImageOrVideo(mSessionUserId, conversationId, messageId, pageSize, null);
        }

        @NonNull
        public Page<Message> getOlderMessagesWithTypeImageOrVideo(long conversationId, long messageId, int pageSize) {
            return IMMessageDatabaseProvider.getInstance().getOlderMessagesWithTypeImageOrVideo(mSessionUserId, conversationId, messageId, pageSize, null);
        }
    }

}

package com.evnotec.xiaomaiquan.im.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.collection.LruCache;

import com.idonans.lang.Singleton;
import com.evnotec.xiaomaiquan.im.IMConstant;
import com.evnotec.xiaomaiquan.im.core.db.IMConversationDatabaseProvider;
import com.evnotec.xiaomaiquan.im.core.db.entity.Conversation;
import com.evnotec.xiaomaiquan.im.core.db.entity.Message;
import com.evnotec.xiaomaiquan.localevent.LocalEventNoticeManager;

import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

import timber.log.Timber;

/**
 * 管理内存中的数据和数据库同步
 */
@ThreadSafe
public class ConversationManager {

    private static final Singleton<ConversationManager> sInstance = new Singleton<ConversationManager>() {
        @Override
        protected ConversationManager create() {
            return new ConversationManager();
        }
    };

    public static ConversationManager getInstance() {
        return sInstance.get();
    }

    /**
     * Holds one cache per session user id. Entries are created on first use and never removed
     * here.
     */
    private final LongSparseArray<SessionConversationCache> mSessionConversationMap = new LongSparseArray<>();

    private ConversationManager() {
    }

    // 获取所有已存在的对话
    @NonNull
    public List<Conversation> getAllChatConversation(long sessionUserId) {
        return getCache(sessionUserId).getAllChatConversation();
    }

    // 获取喜欢会话
    @Nullable
    public Conversation getLikeConversation(long sessionUserId) {
        return getCache(sessionUserId).getLikeConversation();
    }

    // 获取评论会话
    @Nullable
    public Conversation getCommentsConversation(long sessionUserId) {
        return getCache(sessionUserId).getCommentsConversation();
    }

    // 获取通知会话
    @Nullable
    public Conversation getNoticeConversation(long sessionUserId) {
        return getCache(sessionUserId).getNoticeConversation();
    }

    // 获取单聊或群聊
    @Nullable
    public Conversation getChatConversationByTargetUserId(long sessionUserId, long targetUserId, boolean autoCreate) {
        return getCache(sessionUserId).getChatConversationByTargetUserId(targetUserId, autoCreate);
    }

    // 根据会话id获取会话
    @Nullable
    public Conversation getConversationById(long sessionUserId, long conversationId) {
        return getCache(sessionUserId).getConversationById(conversationId);
    }

    // 更新置顶状态
    public void updateConversationTopStatus(long sessionUserId, long conversationId, int topStatus) {
        getCache(sessionUserId).updateConversationTopStatus(conversationId, topStatus);
    }

    // 更新 未读数
    public void updateConversationUnreadCount(long sessionUserId, long conversationId, long unreadCountDiff) {
        getCache(sessionUserId).updateConversationUnreadCount(conversationId, unreadCountDiff);
    }

    // 判断有没未读
    public boolean hasAnyUnreadMessage(long sessionUserId) {
        return getCache(sessionUserId).hasAnyUnreadMessage();
    }

    /**
     * Only the id is filled in, because delete and cache removal only need the id.
     */
    public void removeConversation(long sessionUserId, long conversationId) {
        Conversation conversation = new Conversation();
        conversation.id = conversationId;
        getCache(sessionUserId).removeConversation(conversation);
    }

    // 移除所有单聊或群聊, 不包括系统会话
    public void removeAllChatConversation(long sessionUserId) {
        getCache(sessionUserId).removeAllChatConversation();
    }

    // 更新最后一条消息
    public void updateConversationLastMessage(long sessionUserId, Message lastMessage) {
        getCache(sessionUserId).updateConversationLastMessage(lastMessage);
    }

    // 更新草稿
    public void updateConversationDraft(long sessionUserId, long conversationId, String draftText) {
        // Draft time is the time of this call; the caller cannot set it.
        getCache(sessionUserId).updateConversationDraft(conversationId, draftText, System.currentTimeMillis());
    }

    /**
     * Reads first without the lock. On a miss it looks again under the lock, so two threads cannot
     * each put a new cache for the same user.
     */
    private SessionConversationCache getCache(long userId) {
        SessionConversationCache cache;
        synchronized (mSessionConversationMap) {
            cache = mSessionConversationMap.get(userId);
        }
        if (cache != null) {
            return cache;
        }
        synchronized (mSessionConversationMap) {
            cache = mSessionConversationMap.get(userId);
            if (cache == null) {
                cache = new SessionConversationCache(userId);
                mSessionConversationMap.put(userId, cache);
            }
        }
        return cache;
    }

    /**
     * see {@link Conversation}
     */
    @ThreadSafe
    private class SessionConversationCache {

        private final long mUserId;

        private LruCache<Long, Conversation> mFullCaches = new LruCache<>(100);

        // key: target user id
        private LruCache<Long, Conversation> mFullChatCachesWithTargetUserId = new LruCache<>(100);

        private SessionConversationCache(long userId) {
            mUserId = userId;
        }

        /**
         * Replaces both caches with new empty ones in one step.
         */
        private void removeAllFullCache() {
            mFullCaches = new LruCache<>(100);
            mFullChatCachesWithTargetUserId = new LruCache<>(100);
        }

        /**
         * The target-user entry is found through the conversation removed here. So it is dropped
         * only while the id entry is still cached.
         */
        private void removeFullCache(long conversationId) {
            Conversation conversation = mFullCaches.remove(conversationId);
            if (conversation != null && conversation.systemType == IMConstant.ConversationSystemType.SYSTEM_TYPE_CHAT) {
                mFullChatCachesWithTargetUserId.remove(conversation.targetUserId);
            }
        }

        private Conversation getFullCache(long conversationId) {
            return mFullCaches.get(conversationId);
        }

        private Conversation getFullChatCache(long targetUserId) {
            return mFullChatCachesWithTargetUserId.get(targetUserId);
        }

        public void addFullCache(Conversation conversation) {
            if (conversation == null) {
                return;
            }
            mFullCaches.put(conversation.id, conversation);
            // Only chats have a target user to index. System conversations are cached by id only.
            if (conversation.systemType == IMConstant.ConversationSystemType.SYSTEM_TYPE_CHAT) {
                mFullChatCachesWithTargetUserId.put(conversation.targetUserId, conversation);
            }
        }

        // 更新 未读数
        public void updateConversationUnreadCount(long conversationId, long unreadCountDiff) {
            // A non-positive id or a zero diff changes nothing and sends no event.
            if (conversationId <= 0 || unreadCountDiff == 0) {
                Timber.v("ignore updateConversationUnreadCount, invalid conversationId: %s, unreadCountDiff:%s", conversationId, unreadCountDiff);
                return;
            }

            Conversation fullCache = getFullCache(conversationId);
            if (fullCache != null) {
                // Long.MIN_VALUE 表示清空未读数
                if (unreadCountDiff == Long.MIN_VALUE) {
                    // Long.MIN_VALUE is a "clear" marker, not a diff. If the cached count is
                    // already 0, the method returns without a db write or event. Example: a cached
                    // count of 5 becomes 0.
                    if (fullCache.unreadCount == 0) {
                        return;
                    }

                    fullCache.unreadCount = 0;
                } else {
                    // Example: a cached count of 3 with diff -1 gives 2. No lower bound is applied
                    // here.
                    fullCache.unreadCount += unreadCountDiff;
                }
            }

            // 更新 db
            IMConversationDatabaseProvider.getInstance().updateConversationUnreadCount(mUserId, conversationId, unreadCountDiff);

            // 通知列表更新
            LocalEventNoticeManager.getInstance().notifyConversationChanged(mUserId, conversationId, true);
        }

        // 操作 置顶
        public void updateConversationTopStatus(long conversationId, int topStatus) {
            // A top status change moves the conversation in the list, so the event is sent with
            // onlyUpdateContent false.
            if (conversationId <= 0) {
                Timber.v("ignore updateConversationTopStatus, invalid conversationId: %s", conversationId);
                return;
            }
            Conversation fullCache = getFullCache(conversationId);
            if (fullCache != null) {
                // 置顶
                fullCache.top = topStatus;
            }

            // 更新 数据库
            Conversation conversation = new Conversation();
            conversation.id = conversationId;
            conversation.top = topStatus;
            IMConversationDatabaseProvider.getInstance().updateConversation(mUserId, conversation);

            // 通知列表更新
            LocalEventNoticeManager.getInstance().notifyConversationChanged(mUserId, conversationId, false);
        }

        public boolean hasAnyUnreadMessage() {
            return IMConversationDatabaseProvider.getInstance().hasAnyUnreadMessage(mUserId);
        }

        // 更新最后一条消息
        public void updateConversationLastMessage(Message lastMessage) {
            if (lastMessage.conversationId < 0) {
                Timber.v("ignore updateConversationLastMessage, invalid message conversationId:%s", lastMessage.conversationId);
                return;
            }

            Conversation fullCache = getFullCache(lastMessage.conversationId);
            if (fullCache != null) {
                // The cache and the db both take lastMsgId and lastModify from the message.
                // lastModify is the message's local time.
                fullCache.lastMsgId = lastMessage.id;
                fullCache.lastModify = lastMessage.msgLocalTime;
            }

            // 更新数据库
            Conversation conversation = new Conversation();
            conversation.id = lastMessage.conversationId;
            conversation.lastMsgId = lastMessage.id;
            conversation.lastModify = lastMessage.msgLocalTime;
            IMConversationDatabaseProvider.getInstance().updateConversation(mUserId, conversation);

            LocalEventNoticeManager.getInstance().notifyConversationChanged(mUserId, conversation.id, true);
        }

        // 草稿修改
        public void updateConversationDraft(long conversationId, String draftText, long draftTime) {
            if (conversationId < 0) {
                Timber.v("ignore updateConversationDraft, invalid conversationId:%s", conversationId);
                return;
            }

            // Only null is ignored. Any other text, including an empty one, is stored.
            if (draftText == null) {
                Timber.v("ignore updateConversationDraft, invalid draftText is null");
                return;
            }

            Conversation fullCache = getFullCache(conversationId);
            if (fullCache != null) {
                fullCache.draftText = draftText;
                fullCache.draftTime = draftTime;
            }

            // 更新数据库
            Conversation conversation = new Conversation();
            conversation.id = conversationId;
            conversation.draftText = draftText;
            conversation.draftTime = draftTime;
            IMConversationDatabaseProvider.getInstance().updateConversation(mUserId, conversation);

            LocalEventNoticeManager.getInstance().notifyConversationChanged(mUserId, conversation.id, true);
        }

        // 获取全部的会话列表
        @NonNull
        public List<Conversation> getAllChatConversation() {
            // Always reads from the db, not the cache, then refreshes the cache with the returned
            // objects.
            List<Conversation> conversationList = IMConversationDatabaseProvider.getInstance().getAllConversation(mUserId,
                    IMConstant.ConversationSystemType.SYSTEM_TYPE_CHAT, null);
            for (Conversation conversation : conversationList) {
                addFullCache(conversation);
            }
            return conversationList;
        }

        // 获取喜欢类会话
        @Nullable
        public Conversation getLikeConversation() {
            // Like, comment and notice conversations are always read from the db, with -1 as the
            // target and types 1, 2 and 3. The true flag sits where the chat lookup passes
            // autoCreate.
            Conversation conversation = IMConversationDatabaseProvider.getInstance().getTargetConversation(mUserId,
                    -1L, IMConstant.ConversationSystemType.SYSTEM_TYPE_LIKE, true, null);
            if (conversation != null) {
                addFullCache(conversation);
            }
            return conversation;
        }

        // 获取评论类会话
        @Nullable
        public Conversation getCommentsConversation() {
            Conversation conversation = IMConversationDatabaseProvider.getInstance().getTargetConversation(mUserId,
                    -1L, IMConstant.ConversationSystemType.SYSTEM_TYPE_COMMENTS, true, null);
            if (conversation != null) {
                addFullCache(conversation);
            }
            return conversation;
        }

        // 获取通知类会话
        @Nullable
        public Conversation getNoticeConversation() {
            Conversation conversation = IMConversationDatabaseProvider.getInstance().getTargetConversation(mUserId,
                    -1L, IMConstant.ConversationSystemType.SYSTEM_TYPE_NOTICE, true, null);
            if (conversation != null) {
                addFullCache(conversation);
            }
            return conversation;
        }

        // 根据会话id获取会话
        @Nullable
        public Conversation getConversationById(long conversationId) {
            // Tries the cache first and caches a db hit. A null result is not cached, so every
            // miss goes to the db again.
            Conversation fullCache = getFullCache(conversationId);
            if (fullCache != null) {
                return fullCache;
            }

            Conversation conversation = IMConversationDatabaseProvider.getInstance().getTargetConversation(mUserId,
                    conversationId, null);
            if (conversation != null) {
                addFullCache(conversation);
            }
            return conversation;
        }

        // 根据 targetUserId 来获取会话
        @Nullable
        public Conversation getChatConversationByTargetUserId(long targetUserId, boolean autoCreate) {
            // A conversation created through autoCreate is cached the same way as one loaded from
            // the db.
            Conversation fullCache = getFullChatCache(targetUserId);
            if (fullCache != null) {
                return fullCache;
            }

            Conversation conversation = IMConversationDatabaseProvider.getInstance().getTargetConversation(mUserId, targetUserId,
                    IMConstant.ConversationSystemType.SYSTEM_TYPE_CHAT, autoCreate, null);
            if (conversation == null) {
                Timber.v("getChatConversationByTargetUserId null, auto create:%s, session user id:%s, target user id:%s", autoCreate, mUserId, targetUserId);
                return null;
            }
            addFullCache(conversation);
            return conversation;
        }

        public void updateConversation(Conversation conversation) {
            if (!IMConversationDatabaseProvider.getInstance().updateConversation(mUserId, conversation)) {
                Timber.e(new IllegalAccessError("updateConversation: fail on database. session user id:" + mUserId + ", conversation:" + conversation));
            }

            // 删除缓存的对象
            removeFullCache(conversation.id);

            LocalEventNoticeManager.getInstance().notifyConversationChanged(mUserId, conversation.id, true);
        }

        @Nullable
        public void removeConversation(Conversation conversation) {
            // A db failure is only logged. The cache entry is still dropped and the event still
            // sent.
            if (!IMConversationDatabaseProvider.getInstance().deleteConversation(mUserId, conversation)) {
                Timber.e(new IllegalAccessError("removeConversation fail on database. session user id:" + mUserId + ", conversation:" + conversation));
            }

            removeFullCache(conversation.id);

            LocalEventNoticeManager.getInstance().notifyConversationChanged(mUserId, conversation.id, false);
        }

        // 移除所有的单聊或群聊, 不包括系统对话
        public void removeAllChatConversation() {
            // 删除数据库
            if (!IMConversationDatabaseProvider.getInstance().deleteAllConversation(mUserId, IMConstant.ConversationSystemType.SYSTEM_TYPE_CHAT)) {
                Timber.e(new IllegalAccessError("removeAllChatConversation fail on database. session user id:" + mUserId));
            }

            // 删除全部缓存
            removeAllFullCache();

            // The whole cache is dropped, system conversations included, although the db removal
            // only covers chats. System conversations reload from the db on the next get.
            LocalEventNoticeManager.getInstance().notifyConversationChanged(mUserId, -1, false);
        }

    }
}

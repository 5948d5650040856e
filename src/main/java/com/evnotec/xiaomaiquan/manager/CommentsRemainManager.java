/*
 * Tracks a remaining-comments count per user id and mirrors it to local storage as JSON. The
 * singleton loads the stored value once at construction. updateRemain changes it under mObjectLock
 * and calls save, which copies the map under the same lock and queues the JSON write on
 * mActionQueue. updateWithCurrentSession runs on its own mUpdateQueue and passes the session user
 * to updateRemain. Readers get -1 when nothing is held for a user.
 */
package com.evnotec.xiaomaiquan.manager;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.idonans.lang.Singleton;
import com.idonans.lang.manager.StorageManager;
import com.idonans.lang.thread.TaskQueue;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.ThreadSafe;

import timber.log.Timber;

@ThreadSafe
public class CommentsRemainManager {

    private static final String COMMENTS_REMAIN_KEY = "xmq_comments_remain_key_20190618";

    private static final Singleton<CommentsRemainManager> sInstance = new Singleton<CommentsRemainManager>() {
        @Override
        protected CommentsRemainManager create() {
            return new CommentsRemainManager();
        }
    };

    public static CommentsRemainManager getInstance() {
        return sInstance.get();
    }

    /**
     * Runs the storage writes queued by save; it is kept apart from mUpdateQueue, so skipQueue
     * there does not discard pending writes.
     */
    private final TaskQueue mActionQueue = new TaskQueue(1);

    // 单独使用一个任务队列来处理更新当前会话用户的任务
    private final TaskQueue mUpdateQueue = new TaskQueue(1);
    /**
     * Guards mCommentsRemainObject and its map on every read and write.
     */
    private final Object mObjectLock = new Object();

    @Nullable
    private CommentsRemain mCommentsRemainObject;

    private CommentsRemainManager() {
        mCommentsRemainObject = restore();
    }

    /**
     * 此方法从本地存储读取变量 mCommentsRemainObject
     */
    @Nullable
    private CommentsRemain restore() {
        // A missing stored string makes Gson return null, and any error is logged before null is
        // returned; in both cases updateRemain later creates the object lazily.
        try {
            String commentsRemainAsString = StorageManager.getInstance().get("______setting", COMMENTS_REMAIN_KEY);
            Gson gson = new Gson();
            return gson.fromJson(commentsRemainAsString, new TypeToken<CommentsRemain>() {
            }.getType());
        } catch (Throwable e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * 将变量值持久化到本地存储
     */
    private void save(CommentsRemain CommentsRemain) {
        final CommentsRemain CommentsRemainCopy;
        // Copying the map under the lock means the queued task serializes a snapshot, so later put
        // calls cannot change what gets written.
        synchronized (mObjectLock) {
            CommentsRemainCopy = new CommentsRemain();
            if (CommentsRemain != null && CommentsRemain.remainMap != null) {
                CommentsRemainCopy.remainMap = new HashMap<>(CommentsRemain.remainMap);
            }
        }

        mActionQueue.enqueue(() -> {
            try {
                Gson gson = new Gson();
                String commentsRemainAsString = gson.toJson(CommentsRemainCopy, new TypeToken<CommentsRemain>() {
                }.getType());
                StorageManager.getInstance().set("______setting", COMMENTS_REMAIN_KEY, commentsRemainAsString);
            } catch (Throwable e) {
                Timber.e(e);
            }
        });
    }


    /**
     * 更新数据源
     */
    public void updateWithCurrentSession() {
        // 跳过队列中的所有任务，重新排队
        mUpdateQueue.skipQueue();
        mUpdateQueue.enqueue(() -> {
            try {
                long sessionUserId = SessionManager.getInstance().getSessionUserId();
                // An id of 0 or below means there is no session, so nothing is stored.
                if (sessionUserId <= 0) {
                    Timber.v("session not found");
                    return;
                }

                // Stores 0 for the session user; with no prior entry, getRemainCount gives -1,
                // which differs from 0, so updateRemain counts it as a change.
                updateRemain(sessionUserId, 0);
            } catch (Throwable e) {
                Timber.e(e);
            }
        });
    }

    public void updateRemain(final long userId, final int remain) {
        boolean remainChanged = false;

        synchronized (mObjectLock) {
            if (mCommentsRemainObject == null) {
                mCommentsRemainObject = new CommentsRemain();
            }

            // An absent user reads as -1, so a first store of any value other than -1 counts as a
            // change, while storing 5 over an existing 5 does not.
            if (mCommentsRemainObject.getRemainCount(userId) != remain) {
                remainChanged = true;
            }

            mCommentsRemainObject.put(userId, remain);
            // Saves on every call, even when the value is unchanged; save re-enters mObjectLock,
            // which Java's reentrant monitors allow.
            save(mCommentsRemainObject);
        }

        if (remainChanged) {
            notifyCommentsRemainChanged();
        }
    }

    public int getCommentRemain() {
        return getCommentRemain(SessionManager.getInstance().getSessionUserId());
    }

    public @Nullable
    int getCommentRemain(long userID) {
        synchronized (mObjectLock) {
            if (mCommentsRemainObject != null) {
                return mCommentsRemainObject.getRemainCount(userID);
            }
        }
        // Also returns -1 when nothing has ever been restored or stored.
        return -1;
    }

    private void notifyCommentsRemainChanged() {
    }


    public static class CommentsRemain {
        public Map<Long, Integer> remainMap;

        public int getRemainCount(long userID) {
            if (remainMap != null) {
                // The long key is boxed to Long for the lookup, which matches the Long keys
                // written by put.
                Object remain = remainMap.get(userID);
                if (remain != null) {
                    return (int) remain;
                }
            }
            return -1;
        }

        public static CommentsRemainManager.CommentsRemain valueOf(long userId, int remain) {
            CommentsRemain result = new CommentsRemain();
            Map<Long, Integer> map = new HashMap<>();
            map.put(userId, remain);
            result.remainMap = map;
            return result;
        }

        public void put(long userId, int remain) {
            if (remainMap == null) {
                remainMap = new HashMap<>();
            }
            remainMap.put(userId, remain);
        }
    }

}

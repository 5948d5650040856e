/*
 * Keeps IM settings in memory for each user and persists some of them as JSON through
 * StorageManager. getCache hands out one SettingsCache per session user id, creating it on first
 * use and loading any stored DBObject into it. Setters that change persisted values take a
 * DBObject snapshot of the cache and queue a write. Only the last message time and the music
 * search history are persisted. The speakerphone flag, focused conversation id and heart
 * long-press start time live only in memory.
 */
package com.evnotec.xiaomaiquan.im;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.idonans.lang.Singleton;
import com.idonans.lang.manager.StorageManager;
import com.idonans.lang.thread.TaskQueue;
import com.evnotec.xiaomaiquan.im.eventbus.IMDynamicHeartLongPressedTimeUpdateChanged;
import com.evnotec.xiaomaiquan.manager.SessionManager;
import com.evnotec.xiaomaiquan.utils.TimeGuessUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class IMSettings {

    private final static Singleton<IMSettings> sInstance = new Singleton<IMSettings>() {
        @Override
        protected IMSettings create() {
            return new IMSettings();
        }
    };

    public static IMSettings getInstance() {
        return sInstance.get();
    }

    /**
     * One cache per session user id; all access goes through getCache under a lock on this map.
     */
    private final LongSparseArray<SettingsCache> mSessionUserMap = new LongSparseArray<>();

    private IMSettings() {
    }

    /**
     * Seeds the user's last message time from the login session's userInfo.lastAccessTime. A null
     * session, a non-positive user id, missing userInfo or a non-positive time leaves the settings
     * untouched.
     */
    public static void setSession(SessionManager.Session session) {
        if (session == null) {
            return;
        }

        if (session.sessionUserId <= 0 || session.userInfo == null) {
            return;
        }

        long lastAccessTime = session.userInfo.lastAccessTime;
        if (lastAccessTime > 0) {
            SettingsCache settingsCache = getInstance().getCache(session.sessionUserId);
            settingsCache.setLastMessageTime(lastAccessTime);
        }
    }

    /**
     * The first call for an id builds the cache, whose constructor reads storage while the lock is
     * held. Concurrent first calls for the same id therefore share one instance.
     */
    public SettingsCache getCache(long sessionUserId) {
        synchronized (mSessionUserMap) {
            SettingsCache settingsCache = mSessionUserMap.get(sessionUserId);
            if (settingsCache == null) {
                settingsCache = new SettingsCache(sessionUserId);
                mSessionUserMap.put(sessionUserId, settingsCache);
            }
            return settingsCache;
        }
    }

    public class SettingsCache {
        private final long mSessionUserId;
        private final String mStorageSavedKey;
        private final TaskQueue mActionQueue = new TaskQueue(1);

        private boolean mAudioSpeakerphoneOn;

        private List<String> mSearchMusicHistories;

        private long mFocusConversationId;

        /**
         * 最后消息时间, 以毫秒保存
         */
        private long mLastMessageTime;

        /**
         * 开始长按动态 home 心的时间, 0 表示未进行长按
         */
        private long mDelaySendHeartIMMessageLongPressedStartTime;

        private SettingsCache(long sessionUserId) {
            mSessionUserId = sessionUserId;
            mStorageSavedKey = "xmq_im_settings_20190713_u" + sessionUserId;

            // restore always yields an object. When nothing was stored it is a blank DBObject,
            // which leaves the time derived from 0 and an empty history list.
            DBObject dbObject = restore();
            dbObject.apply(SettingsCache.this);
        }

        public void setAudioSpeakerphoneOn(boolean audioSpeakerphoneOn) {
            if (mAudioSpeakerphoneOn != audioSpeakerphoneOn) {
                mAudioSpeakerphoneOn = audioSpeakerphoneOn;
            }
        }

        public boolean isAudioSpeakerphoneOn() {
            return mAudioSpeakerphoneOn;
        }

        /**
         * The value is normalized to milliseconds before comparing, so a save is queued only when
         * the normalized time differs from the current one.
         */
        public void setLastMessageTime(long lastMessageTime) {
            long processedTime = TimeGuessUtil.guessTimeAsMs(lastMessageTime);
            if (mLastMessageTime != processedTime) {
                mLastMessageTime = processedTime;
                DBObject dbObject = DBObject.valueOf(SettingsCache.this);
                save(dbObject);
            }
        }

        /**
         * Returns a copy, so callers can change the list without affecting the cache or what is
         * saved.
         */
        public List<String> getSearchMusicHistories() {
            List<String> result = new ArrayList<>();
            List<String> cache = mSearchMusicHistories;
            if (cache != null) {
                result.addAll(cache);
            }
            return result;
        }

        /**
         * Removing before inserting at index 0 moves a repeated key to the front instead of
         * duplicating it, and the list is capped at 10. With 10 entries, adding an existing key
         * keeps 10 entries. Adding a new key makes 11, and the last, oldest entry is dropped.
         */
        public void addSearchMusicHistory(String key) {
            if (mSearchMusicHistories == null) {
                mSearchMusicHistories = new ArrayList<>();
            }
            mSearchMusicHistories.remove(key);
            mSearchMusicHistories.add(0, key);
            if (mSearchMusicHistories.size() > 10) {
                mSearchMusicHistories = new ArrayList<>(mSearchMusicHistories.subList(0, 10));
            }
            DBObject dbObject = DBObject.valueOf(SettingsCache.this);
            save(dbObject);
        }

        public void removeSearchMusicHistory(String key) {
            if (mSearchMusicHistories == null) {
                mSearchMusicHistories = new ArrayList<>();
            }
            mSearchMusicHistories.remove(key);
            DBObject dbObject = DBObject.valueOf(SettingsCache.this);
            save(dbObject);
        }

        public long getLastMessageTime() {
            return mLastMessageTime;
        }

        public void setFocusConversationId(long focusConversationId) {
            mFocusConversationId = focusConversationId;
        }

        public long getFocusConversationId() {
            return mFocusConversationId;
        }

        /**
         * The change event is posted only when a long press was recorded, so clearing twice posts
         * once. Setting always posts, with the current time.
         */
        public void clearDelaySendHeartIMMessageLongPressedStartTime() {
            if (mDelaySendHeartIMMessageLongPressedStartTime != 0) {
                mDelaySendHeartIMMessageLongPressedStartTime = 0;
                EventBus.getDefault().post(new IMDynamicHeartLongPressedTimeUpdateChanged());
            }
        }

        public void setDelaySendHeartIMMessageLongPressedStartTime() {
            mDelaySendHeartIMMessageLongPressedStartTime = System.currentTimeMillis();
            EventBus.getDefault().post(new IMDynamicHeartLongPressedTimeUpdateChanged());
        }

        public long getDelaySendHeartIMMessageLongPressedStartTime() {
            return mDelaySendHeartIMMessageLongPressedStartTime;
        }

        /**
         * The DBObject is a snapshot taken before queuing, with its own copy of the history list,
         * so later edits don't change what this write stores. Encoding and storage failures are
         * logged and dropped.
         */
        private void save(final DBObject dbObject) {
            mActionQueue.skipQueue();
            mActionQueue.enqueue(() -> {
                try {
                    Preconditions.checkNotNull(dbObject);
                    Gson gson = new Gson();
                    String rawJSON = gson.toJson(dbObject);
                    StorageManager.getInstance().set("______setting", mStorageSavedKey, rawJSON);
                } catch (Throwable e) {
                    Timber.e(e);
                }
            });
        }

        /**
         * A missing entry and JSON that fails to parse both end in a new empty DBObject, so
         * building a cache does not fail on bad storage.
         */
        @NonNull
        private DBObject restore() {
            DBObject result = null;
            try {
                String rawJSON = StorageManager.getInstance().get("______setting", mStorageSavedKey);
                if (rawJSON != null) {
                    Gson gson = new Gson();
                    result = gson.fromJson(rawJSON, new TypeToken<DBObject>() {
                    }.getType());
                }
            } catch (Throwable e) {
                Timber.e(e);
            }

            if (result == null) {
                result = new DBObject();
            }
            return result;
        }
    }

    public static class DBObject {
        public long sessionUserId;
        public long lastMessageTime;
        public List<String> searchMusicHistories;

        public static DBObject valueOf(SettingsCache cache) {
            DBObject result = new DBObject();
            result.sessionUserId = cache.mSessionUserId;
            result.lastMessageTime = cache.mLastMessageTime;
            result.searchMusicHistories = cache.mSearchMusicHistories == null ? null : new ArrayList<>(cache.mSearchMusicHistories);
            return result;
        }

        /**
         * A mismatched user id is only logged; the stored values are applied anyway. The history
         * is always replaced by a fresh non-null list, so a null stored list becomes empty.
         */
        public void apply(SettingsCache cache) {
            if (cache.mSessionUserId != sessionUserId) {
                Timber.e(new IllegalAccessException("session user id not match " + sessionUserId + ", " + cache.mSessionUserId));
            }
            cache.mLastMessageTime = TimeGuessUtil.guessTimeAsMs(lastMessageTime);
            cache.mSearchMusicHistories = new ArrayList<>();
            if (this.searchMusicHistories != null) {
                cache.mSearchMusicHistories.addAll(this.searchMusicHistories);
            }
        }
    }

}

/*
 * Keeps the signed-in user's session (user id, token and user info) in memory and stores it as
 * JSON through StorageManager. The singleton restores the stored JSON on first use and upgrades an
 * older cached shape when it matches. After restore, mSession changes only through setSession,
 * updateToken and clearSession, under mSessionLock. Each change is written out on a background
 * queue, then announced with an EventBus SessionChangedEvent and a PushControlService start.
 * Readers get a copy or single fields, never the shared Session object itself.
 */
package com.evnotec.xiaomaiquan.manager;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Objects;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.idonans.lang.DisposableHolder;
import com.idonans.lang.Singleton;
import com.idonans.lang.manager.StorageManager;
import com.idonans.lang.thread.TaskQueue;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.cache.CacheUserInfo;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.common.push.PushControlService;
import com.evnotec.xiaomaiquan.manager.eventbus.SessionChangedEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.annotation.concurrent.ThreadSafe;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

@ThreadSafe
public class SessionManager {

    /**
     * Storage key for the serialized Session; changing it leaves sessions already saved under the
     * old key unread.
     */
    private static final String SESSION_KEY = "xmq_session_key_20190626";

    /**
     * Built lazily, so the first getInstance call runs restore and its storage read on the calling
     * thread.
     */
    private static final Singleton<SessionManager> sInstance = new Singleton<SessionManager>() {
        @Override
        protected SessionManager create() {
            return new SessionManager();
        }
    };

    public static SessionManager getInstance() {
        return sInstance.get();
    }

    /**
     * save enqueues every persistence write here instead of writing inline on the caller's thread.
     */
    private final TaskQueue mActionQueue = new TaskQueue(1);
    /**
     * Guards mSession and reads or writes of its fields.
     */
    private final Object mSessionLock = new Object();
    /**
     * Holds the subscription of the latest sign-out request.
     */
    private DisposableHolder mRequestHolder = new DisposableHolder();

    /**
     * Null means nothing usable was stored. This initializer runs before the constructor body, so
     * the constructor's log already sees the restored value.
     */
    @Nullable
    private Session mSession = restore();

    private SessionManager() {
        Timber.v("restore:: sessionUserId:%s", Session.getSessionUserId(mSession));
    }

    @Nullable
    private Session restore() {
        // The stored JSON is parsed as a Session first. If it carries user id 5 and token "t" but
        // no userInfo, it is not valid, so it is reparsed as OldSession. If that has userDetail
        // for id 5 and token "t", the merged session is saved back and returned. Otherwise only a
        // non-empty token survives, which keeps the credential without counting as logged in. Any
        // error yields null.
        try {
            StorageManager sm = StorageManager.getInstance();
            String json = sm.get("______setting", SESSION_KEY);
            Gson gson = new Gson();
            Session session = gson.fromJson(json, new TypeToken<Session>() {
            }.getType());
            // A missing or empty stored value parses to null with Gson, and null is returned as
            // is.
            if (session == null || session.isValid()) {
                return session;
            }

            // 尝试转换旧版本的缓存值
            OldSession oldSession = gson.fromJson(json, new TypeToken<OldSession>() {
            }.getType());
            if (oldSession != null) {
                // convertToSession fills userInfo into this same parsed object and returns it, or
                // returns null.
                Session newSession = oldSession.convertToSession(session);
                if (newSession != null && newSession.isValid()) {
                    save(newSession);
                    return newSession;
                }
            }

            // session is non-null here because the null case already returned above.
            if (TextUtils.isEmpty(session.token)) {
                return null;
            }

            // 仅保留 token
            Session result = new Session();
            result.token = session.token;
            return result;
        } catch (Throwable throwable) {
            Timber.e(throwable);
            return null;
        }
    }

    private void save(Session session) {
        Session data;
        synchronized (mSessionLock) {
            // The copy is taken under the lock, so the queued task serializes a fixed snapshot.
            // For null it copies to an empty Session, so clearing stores an object with user id 0
            // and no token. On the next restore that stored object yields null.
            data = new Session(session);
        }
        mActionQueue.enqueue(() -> {
            try {
                Gson gson = new Gson();
                String json = gson.toJson(data, new TypeToken<Session>() {
                }.getType());
                StorageManager sm = StorageManager.getInstance();
                sm.set("______setting", SESSION_KEY, json);
            } catch (Throwable throwable) {
                Timber.e(throwable);
            }
        });
    }

    /**
     * 更新 {@link Session} 信息
     */
    public void setSession(long userId, String token, UserInfo userInfo) {
        // The user cache is updated before the lock is taken and even if the session values end up
        // unchanged.
        updateUserCache(userInfo);
        synchronized (mSessionLock) {
            if (token != null) {
                token = token.trim();
            }
            // getToken takes mSessionLock again, which works because Java monitors are reentrant.
            String sessionToken = getToken();
            // An empty or whitespace-only token keeps the existing one. For example, setSession(7,
            // "  ", info) with stored token "abc" gives a session of (7, "abc", info).
            if (TextUtils.isEmpty(token) && !TextUtils.isEmpty(sessionToken)) {
                token = sessionToken;
            }
            mSession = Session.valueOf(userId, token, userInfo);
            save(mSession);
        }
        // Listeners are notified only after the lock is released.
        notifySessionChanged();
    }

    private void updateUserCache(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        UserCacheManager.getInstance().insertOrUpdateUser(CacheUserInfo.valueOf(userInfo));
    }

    /**
     * 使用用户信息更新 session, 保留当前的 token
     */
    public void setSession(@NonNull UserInfo userInfo) {
        // Passing a null token makes setSession keep the current token.
        setSession(userInfo.userId, null, userInfo);
    }

    /**
     * 更新 token, 忽略空的 token.
     */
    public void updateToken(String token) {
        if (token != null) {
            token = token.trim();
        }
        if (TextUtils.isEmpty(token)) {
            Timber.v("updateToken ignore empty token");
            return;
        }
        synchronized (mSessionLock) {
            // With no session, a token-only Session is created; it is not valid until setSession
            // adds a user. An unchanged token returns without saving or notifying.
            if (mSession == null) {
                mSession = new Session();
            } else if (Objects.equal(mSession.token, token)) {
                // token 没有变化, 忽略
                return;
            }
            mSession.token = token;
            save(mSession);
        }
        notifySessionChanged();
    }

    /**
     * 返回 {@link Session} 的拷贝
     */
    public Session getSession() {
        synchronized (mSessionLock) {
            // Never returns null: a missing session copies to an empty Session. The copy is
            // shallow, so userInfo is still the same object.
            return new Session(mSession);
        }
    }

    /**
     * 返回当前登录用户 id
     */
    public long getSessionUserId() {
        synchronized (mSessionLock) {
            if (mSession != null) {
                return mSession.sessionUserId;
            }
            return 0;
        }
    }

    /**
     * 是否已经登录, 即是否有当前登录用户的账号
     */
    public boolean isLogin() {
        // A token-only session is not a login; isValid also needs a positive user id and a
        // matching userInfo.
        Session session = this.mSession;
        return session != null && session.isValid();
    }

    /**
     * 返回当前登录用户的 token, 不存在时返回 null
     */
    @Nullable
    public String getToken() {
        synchronized (mSessionLock) {
            if (mSession != null) {
                return mSession.token;
            }
            return null;
        }
    }

    /**
     * logout
     */
    public void clearSession() {
        // The sign-out request starts before local state is cleared. Its response is ignored apart
        // from logging errors.
        requestServerSignOut();
        synchronized (mSessionLock) {
            mSession = null;
            // The session is set to null in memory while an empty snapshot is persisted.
            save(null);
        }
        BlackListManager.getInstance().clear();
        notifySessionChanged();
    }

    private void requestServerSignOut() {
        Disposable disposable = CommonHttpApi.requestSignout()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(integerBaseResponse -> {
                }, Timber::e);
        mRequestHolder.set(disposable);
    }

    private void notifySessionChanged() {
        SessionChangedEvent event;
        synchronized (mSessionLock) {
            // The event is built from mSession under the lock, so it reflects one consistent
            // state.
            event = new SessionChangedEvent(this.mSession);
        }
        EventBus.getDefault().post(event);
        Intent intent = new Intent(KQApplication.getApp(), PushControlService.class);
        Session session = this.mSession;
        // A positive user id is passed to the push service as user_id; otherwise the clearAlia
        // flag is sent instead.
        if (session != null && session.sessionUserId > 0) {
            intent.putExtra("user_id", session.sessionUserId);
        } else {
            intent.putExtra("clearAlia", true);
        }
        KQApplication.getApp().startService(intent);
    }

    /**
     * Plain data holder whose public fields Gson reads and writes directly when persisting.
     */
    public static class Session {

        public long sessionUserId;
        public String token;

        @Nullable
        public UserInfo userInfo;

        @SuppressWarnings("WeakerAccess")
        public Session() {
        }

        public Session(@Nullable Session s) {
            if (s != null) {
                this.sessionUserId = s.sessionUserId;
                this.token = s.token;
                this.userInfo = s.userInfo;
            }
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        public boolean isValid() {
            // Valid means a positive user id, a userInfo whose userId equals that id, and a
            // non-empty token.
            return sessionUserId > 0
                    && userInfo != null
                    && userInfo.userId == sessionUserId
                    && !TextUtils.isEmpty(token);
        }

        public String toShortString() {
            // Includes the raw token, so this string is not suitable for logs that must hide
            // credentials.
            return "<sessionUserId:" + sessionUserId
                    + ",token:" + token
                    + ">";
        }

        @Override
        @NonNull
        public String toString() {
            return toShortString();
        }

        /**
         * 返回 session 的 user id
         */
        public static long getSessionUserId(Session session) {
            // Null-safe accessor; a missing session reads as user id 0, the same value used for
            // "no user".
            if (session == null) {
                return 0;
            }
            return session.sessionUserId;
        }

        /**
         * 返回 session 的 token
         */
        public static String getToken(Session session) {
            if (session == null) {
                return null;
            }
            return session.token;
        }

        @Nullable
        public static UserInfo getUserInfo(Session session) {
            if (session == null) {
                return null;
            }
            return session.userInfo;
        }

        /**
         * Stores the given values as passed, without trimming or validation.
         */
        public static Session valueOf(long sessionUserId, @Nullable String token, @Nullable UserInfo userInfo) {
            Session session = new Session();
            session.sessionUserId = sessionUserId;
            session.token = token;
            session.userInfo = userInfo;
            return session;
        }

        /**
         * 用户 id 是否发生了修改
         *
         * @param before 可以为 null 表示原本没有 user id
         * @param after  可以为 null 表示 user id 此时不存在
         */
        public static boolean isSessionUserIdChanged(@Nullable Session before, @Nullable Session after) {
            // A missing session counts as user id 0, so null compared with a session whose id is 0
            // reports no change.
            long beforeUserId = before != null ? before.sessionUserId : 0;
            long afterUserId = after != null ? after.sessionUserId : 0;
            return beforeUserId != afterUserId;
        }

        public static boolean isSessionUserIdChanged(@Nullable Session before, long afterUserId) {
            long beforeUserId = before != null ? before.sessionUserId : 0;
            return beforeUserId != afterUserId;
        }

        /**
         * token 是否发生了修改
         *
         * @param before 可以为 null 表示原本没有 token
         * @param after  可以为 null 表示 token 此时不存在
         */
        public static boolean isTokenChanged(@Nullable Session before, @Nullable Session after) {
            // Null-safe comparison: two null tokens are equal, while a null token and an empty
            // token differ.
            String beforeToken = before != null ? before.token : null;
            String afterToken = after != null ? after.token : null;
            return !Objects.equal(beforeToken, afterToken);
        }

        public static boolean isTokenChanged(@Nullable Session before, String afterToken) {
            String beforeToken = before != null ? before.token : null;
            return !Objects.equal(beforeToken, afterToken);
        }
    }

    /**
     * Earlier stored layout, which carries userDetail where Session has userInfo; restore parses
     * it only when the new layout is not valid.
     */
    @Deprecated
    public static class OldSession {

        public long sessionUserId;
        public String token;

        public UserInfoBean userDetail;

        public boolean isValid() {
            return sessionUserId > 0
                    && userDetail != null
                    && userDetail.getUser_id() == sessionUserId
                    && !TextUtils.equals(null, null) == false
                    && !TextUtils.isEmpty(token);
        }

        /**
         * 使用旧版 session 的用户信息补全新版 session 对象
         *
         * @param s 新版 session 对象
         * @return 补全后的 session 对象, 无法转换时返回 null
         */
        @Nullable
        public Session convertToSession(Session s) {
            // Conversion needs a target session, a valid old session, and an identical user id and
            // token in both. Any mismatch returns null.
            if (s == null) {
                return null;
            }
            if (!isValid()) {
                return null;
            }
            if (sessionUserId != s.sessionUserId) {
                return null;
            }
            if (!TextUtils.equals(token, s.token)) {
                return null;
            }

            // Mutates the passed session in place, and the same object is returned.
            s.userInfo = UserInfo.valueOf(userDetail);
            return s;
        }
    }

}

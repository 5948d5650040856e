/*
 * Holds an immutable IM user id and login token pair and decides whether that pair is still
 * usable. A valid session needs a positive id, a non-empty token, the same id as SessionManager's
 * logged-in user, and equality with IMManager's current session. So a session kept from before a
 * re-login or a logout becomes invalid.
 */
package com.evnotec.xiaomaiquan.im;

import android.text.TextUtils;

import com.evnotec.xiaomaiquan.manager.SessionManager;

import java.util.Objects;

import timber.log.Timber;

public class IMSession {

    /**
     * 即时通讯服务的用户 id
     */
    public final long sessionUserId;

    /**
     * 即时通讯服务的登录口令
     */
    public final String token;

    public IMSession(long sessionUserId, String token) {
        this.sessionUserId = sessionUserId;
        this.token = token;
    }

    /**
     * Copies both fields; passing null throws NullPointerException.
     */
    public IMSession(IMSession imSession) {
        this.sessionUserId = imSession.sessionUserId;
        this.token = imSession.token;
    }

    public boolean isValid() {
        boolean valid = true;
        // The do-while(false) lets each failed check break out to one shared logging and return
        // point. The cheap field checks run before the two manager lookups.
        do {
            if (sessionUserId <= 0) {
                valid = false;
                break;
            }

            if (TextUtils.isEmpty(token)) {
                valid = false;
                break;
            }

            // 如果和当前登录的用户信息不匹配
            long sessionUserId = SessionManager.getInstance().getSessionUserId();
            if (this.sessionUserId != sessionUserId) {
                valid = false;
                break;
            }

            // 和当前登录的凭证不匹配
            IMSession currentIMSession = IMManager.getInstance().getSession();
            // Equality is by id and token only, so a copy of the current session made with the
            // copy constructor still passes. A null current session fails here.
            if (!this.equals(currentIMSession)) {
                valid = false;
                break;
            }
        } while (false);

        if (!valid) {
            Timber.v("session it not valid. this:%s, global:%s", this, IMManager.getInstance().getSession());
        }
        return valid;
    }

    /**
     * For callers that must not continue with a stale session; it fails fast with the session in
     * the message.
     */
    public void throwIfInvalid() {
        if (!isValid()) {
            throw new IllegalStateException("session is invalid " + this);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IMSession imSession = (IMSession) o;
        if (sessionUserId != imSession.sessionUserId) {
            return false;
        }
        return Objects.equals(token, imSession.token);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionUserId, token);
    }

    @Override
    public String toString() {
        return "IMSession{" +
                "sessionUserId=" + sessionUserId +
                ", token='" + token + '\'' +
                '}';
    }

}

/*
 * Keeps the session token, sub token and access key in memory and mirrors each one into a single
 * preferences file so they survive restarts. The single instance is created lazily under a class
 * lock and reads all three values back in its constructor. After that, each setter updates its
 * field and writes its key, and clearAuth drops the token and blanks all three. Getters read the
 * in-memory fields, not the file.
 */
package com.evnotec.xiaomaiquan.net;

import android.text.TextUtils;

import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.base.XSharePreference;

@Deprecated
public class APISecurityHelper {

    /**
     * Preferences file name and keys for the three stored values; renaming any of them leaves
     * values saved under the old name unread.
     */
    private static final String SP_NAME = "com.evnotec.security.http";
    private static final String SP_KEY_TOKEN = "evnotec_security";
    private static final String SP_KEY_SUB_TOKEN = "evnotec_sub_security";
    private static final String SP_KEY_SUB_ACCESS_KEY = "evnotec_sub_access_key";

    private static APISecurityHelper mHttpSecurityHelper;

    /**
     * Returned unchanged by getDefaultDesKey; nothing in this class sets it.
     */
    private String mDefaultDesKey = "YOUR_DEFAULT_DES_KEY";

    /**
     * Null until a non-empty token is loaded or setSecurity runs, and null again after clearAuth.
     */
    private APISecurity mHttpSecurity;

    private String accessKey;
    private String mSubToken;

    public String getDefaultDesKey() {
        return mDefaultDesKey;
    }

    /**
     * synchronized makes the lazy creation happen once, even when several threads make the first
     * call.
     */
    public static synchronized APISecurityHelper getInstance() {
        if (mHttpSecurityHelper == null) {
            mHttpSecurityHelper = new APISecurityHelper();
        }
        return mHttpSecurityHelper;
    }

    private APISecurityHelper() {
        XSharePreference xSharePreference = new XSharePreference(KQApplication.getApp(), SP_NAME);

        String token = xSharePreference.getString(SP_KEY_TOKEN);
        // An empty stored string, as written by clearAuth, leaves mHttpSecurity null, so getToken
        // returns null rather than "".
        if (!TextUtils.isEmpty(token)) {
            APISecurity securityIdHolder = new APISecurity();
            securityIdHolder.setToken(token);
            mHttpSecurity = securityIdHolder;
        }

        mSubToken = xSharePreference.getString(SP_KEY_SUB_TOKEN);

        accessKey = xSharePreference.getString(SP_KEY_SUB_ACCESS_KEY);
    }

    public String getSubToken() {
        return mSubToken;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setSubToken(String mSubToken) {
        // The field is updated before the write, so getSubToken returns the new value at once.
        this.mSubToken = mSubToken;

        XSharePreference xSharePreference = new XSharePreference(KQApplication.getApp(), SP_NAME);
        xSharePreference.putString(SP_KEY_SUB_TOKEN, mSubToken);
        xSharePreference.apply();
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;

        XSharePreference xSharePreference = new XSharePreference(KQApplication.getApp(), SP_NAME);
        xSharePreference.putString(SP_KEY_SUB_ACCESS_KEY, accessKey);
        xSharePreference.apply();
    }

    /**
     * security must not be null, because its token is read for storage.
     */
    public void setSecurity(APISecurity security) {
        this.mHttpSecurity = security;

        XSharePreference xSharePreference = new XSharePreference(KQApplication.getApp(), SP_NAME);
        xSharePreference.putString(SP_KEY_TOKEN, security.getToken());
        xSharePreference.apply();
    }

    public APISecurity getSecurity() {
        return mHttpSecurity;
    }

    /**
     * Null when no security holder is set.
     */
    public String getToken() {
        return getSecurity() != null ? getSecurity().getToken() : null;
    }

    /**
     * The sub token and access key become "" rather than null, so after clearing their getters
     * return "" while getToken returns null.
     */
    public void clearAuth() {
        mHttpSecurity = null;
        accessKey = "";
        mSubToken = "";

        XSharePreference xSharePreference = new XSharePreference(KQApplication.getApp(), SP_NAME);
        xSharePreference.putString(SP_KEY_TOKEN, "");
        xSharePreference.putString(SP_KEY_SUB_ACCESS_KEY, "");
        xSharePreference.putString(SP_KEY_SUB_TOKEN, "");
        xSharePreference.apply();
    }

}

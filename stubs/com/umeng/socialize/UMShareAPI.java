// Plain stand-in for the Umeng share/sign-in SDK (an outside service that can't be had here).
// getPlatformInfo answers with the identity in system properties umeng.signin.openid (required;
// without it the sign-in fails), umeng.signin.name, umeng.signin.gender (男/女),
// umeng.signin.iconurl and umeng.signin.token (default "token-" + openid). isInstall asks the
// PackageManager for the platform's app.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI(context);
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            mContext.getPackageManager().getPackageInfo(platformPackage(platform), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        mHandler.post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_DELETE, new HashMap<>());
        });
    }

    /**
     * The real SDK signs in through the platform's own app or web page. Here no platform is
     * contacted, and the profile map is built from the system properties, with uid/openid and
     * accessToken/access_token holding the same values.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        String openid = System.getProperty("umeng.signin.openid");
        boolean appMissing = platform == SHARE_MEDIA.WEIXIN && !isInstall(activity, platform);
        mHandler.post(() -> {
            listener.onStart(platform);
            if (appMissing) {
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("app not installed: " + platformPackage(platform)));
            } else if (openid == null || openid.isEmpty()) {
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("no identity to sign in with (umeng.signin.openid is not set)"));
            } else {
                String token = System.getProperty("umeng.signin.token", "token-" + openid);
                Map<String, String> data = new HashMap<>();
                data.put("uid", openid);
                data.put("openid", openid);
                data.put("accessToken", token);
                data.put("access_token", token);
                data.put("name", System.getProperty("umeng.signin.name", openid));
                data.put("gender", System.getProperty("umeng.signin.gender", ""));
                data.put("iconurl", System.getProperty("umeng.signin.iconurl", ""));
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /** No sign-in is ever left pending across a restart here, so there is nothing to deliver. */
    public void fetchAuthResultWithBundle(Activity activity, Bundle bundle, UMAuthListener listener) {
    }

    /**
     * This is empty here, whereas the real SDK needs this call to pick up the sign-in result that
     * the platform app returns.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    private static String platformPackage(SHARE_MEDIA platform) {
        switch (platform) {
            case QQ:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            default:
                return "com.tencent.mm";
        }
    }
}

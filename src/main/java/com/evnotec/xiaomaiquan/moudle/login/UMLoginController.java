/*
 * Wraps the UMeng share SDK's third-party authorization for a login flow and relays each SDK
 * result to a listener the caller registers. One shared instance holds two listener fields. Login
 * results go to the login callback, and results of deleting a stored authorization go to the
 * logout callback. Either field may be null, and then that event is dropped. login first clears
 * any stored authorization for the same platform and then requests the platform's user info.
 * onDestroy releases the SDK and clears the instance and both listeners, so a later getInstance
 * builds a controller with no listeners attached.
 */
package com.evnotec.xiaomaiquan.moudle.login;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evnotec.xiaomaiquan.utils.KQLog;

import java.util.Map;

public class UMLoginController {

    private static UMLoginController controller = null;
    private UMLoginController() { }

    /**
     * Creates the instance on the first call and hands back that same object until onDestroy sets
     * it to null.
     */
    public static UMLoginController getInstance(){
        if (controller == null) {
            controller = new UMLoginController();
        }
        return controller;
    }

    private UMLoginCallBack callBack;
    public void setLoginCallBack(UMLoginCallBack callBack){
        this.callBack = callBack;
    }

    /**
     * 清除第三方登录数据
     */
    public UMLoginController logout(Activity activity, SHARE_MEDIA share_media){
       // Deletes the SDK's stored authorization for the platform. The result arrives later through
       // this listener, which reads outCallBack when it fires rather than when logout was called,
       // so a listener set afterwards still receives it.
       UMShareAPI.get(activity).deleteOauth(activity, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (outCallBack != null) {
                    outCallBack.onComplete(share_media, i, map);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                if (outCallBack != null) {
                    outCallBack.onError(share_media, i, throwable);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                if (outCallBack != null) {
                    outCallBack.onCancel(share_media, i);
                }
            }
        });

        // Returns the shared instance so calls can be chained, or a fresh controller with no
        // listeners if onDestroy has already cleared it.
        return controller == null ? new UMLoginController(): controller;
    }

    public UMLoginController login(Activity activity, SHARE_MEDIA share_media){
        // 清除上一次登录成功的缓存
        logout(activity, share_media);
        // Because logout ran just before, the platform info comes from a new authorization rather
        // than a cached one. That logout also fires the logout callback if one is registered, so a
        // login can trigger both listeners.
        UMShareAPI.get(activity).getPlatformInfo(activity, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                KQLog.i("umlogin", "开始授权");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // The platform, action code and result map are passed through unchanged from the
                // SDK to the login listener.
                if (callBack != null) {
                    callBack.onComplete(share_media, i, map);
                }
            }

            @Override
            public void onError(final SHARE_MEDIA share_media, final int i, final Throwable throwable) {
                KQLog.e("umlogin", "UMLoginController--share_media = " + share_media, throwable);

                if (callBack != null) {
                    callBack.onError(share_media, i, throwable);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                KQLog.i("umlogin", "UMLoginController cancle share_media = " + share_media);

                if (callBack != null) {
                    callBack.onCancel(share_media, i);
                }
            }
        });

        return controller == null ? new UMLoginController(): controller;
    }

    public void onFetch(Activity activity,Bundle bundle){
        // Gives the SDK the activity's bundle so it can recover an authorization result. This
        // listener forwards nothing to either registered callback.
        UMShareAPI.get(activity).fetchAuthResultWithBundle(activity, bundle, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * Releases the SDK for this activity, then drops the shared instance and both listeners so
     * they are no longer referenced after the activity is destroyed.
     */
    public void onDestroy(Activity activity) {
        UMShareAPI.get(activity).release();
        controller = null;
        callBack = null;
        outCallBack = null;
    }

    /**
     * Receives the outcomes that login relays from getPlatformInfo, with the same arguments the
     * SDK listener received.
     */
    public interface UMLoginCallBack{
        void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map);

        void onError(SHARE_MEDIA share_media, int i, Throwable throwable);

        void onCancel(SHARE_MEDIA share_media, int i);
    }

    private UMLogoutCallBack outCallBack;
    public void setLogoutCallBack(UMLogoutCallBack outCallBack) {
        this.outCallBack = outCallBack;
    }

    /**
     * Receives the outcomes that logout relays from deleteOauth, with the same arguments the SDK
     * listener received.
     */
    public interface UMLogoutCallBack{
        void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map);

        void onError(SHARE_MEDIA share_media, int i, Throwable throwable);

        void onCancel(SHARE_MEDIA share_media, int i);
    }
}

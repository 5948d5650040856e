/*
 * Application class that sets up process-wide services in onCreate. The analytics SDK and
 * GlobalEventLink start only in the main process. The HTTP client, RxJava error handler, debug
 * logging, audio converter, request init, emoji, social login keys, OSS logging and activity
 * tracking are set up in every process that creates this Application. getApp exposes the instance
 * stored at the start of onCreate.
 */
package com.evnotec.xiaomaiquan;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDexApplication;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.aliyun.vod.common.httpfinal.QupaiHttpFinal;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.evnotec.xiaomaiquan.base.baseData.RequestInitController;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.List;

import timber.log.Timber;

public class KQApplication extends MultiDexApplication {

    public static final String UMENG_KEY = "YOUR_UMENG_APP_KEY";
    public static final String UMENG_CHANNEL = "umeng";

    public static final String MIPUSH_KEY = "YOUR_MIPUSH_APP_KEY";
    public static final String MIPUSH_ID = "YOUR_MIPUSH_APP_ID";

    private static final String TAG = "KQApplication";

    /**
     * Set at the start of onCreate, so getApp returns null before that.
     */
    private static KQApplication mApp;

    // 应用级 Context
    private Context mContext;


    @Override
    public void onCreate() {
        super.onCreate();

        mApp = this;

        mContext = getApplicationContext();

        // Analytics and event forwarding are skipped in secondary processes, which run this same
        // onCreate.
        if (isInMainProcess()) {
            mainProcessInit();
        }

        // Okhttp 配置
        QupaiHttpFinal.getInstance().initOkHttpFinal();

        // Without a global handler, RxJava sends errors that cannot be delivered to the thread's
        // uncaught-exception handler; here they are only logged.
        RxJavaPlugins.setErrorHandler(throwable -> {
            Timber.w(throwable, "RxJavaPlugins#errorHandler");
            throwable.printStackTrace();
        });

        // Planted after mainProcessInit, so Timber calls made during GlobalEventLink.start have no
        // tree yet and are dropped.
        if (Debug.isDebug()) {
            Timber.plant(new Timber.DebugTree());
        }

        // A load failure is ignored, so later conversions get no earlier warning that the
        // converter is unavailable.
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
            }
            @Override
            public void onFailure(Exception error) {
                // FFmpeg is not supported by device
            }
        });

        // Check data is reset before the init process runs, here with two empty arguments.
        RequestInitController.getInstance().resetCheckData();
        RequestInitController.getInstance().excuteInitProcess("","");

        // emoji 支持
        EmojiCompat.init(new BundledEmojiCompatConfig(this));

        // qq weixin 登录支持
        setQQAndWeixinLogin();

        if (Debug.isDebug()) {
            OSSLog.enableLog();
        }

        // TopActivity receives lifecycle callbacks for the activities that follow in this process.
        registerActivityLifecycleCallbacks(TopActivity.getInstance().getActivityLifecycleCallbacks());
    }

    private void setQQAndWeixinLogin() {

        // Passes the app credentials from Constants.Extras to the social SDK; Sina also needs the
        // redirect URL.
        PlatformConfig.setWeixin(Constants.Extras.WEIXIN_ID, Constants.Extras.WEIXIN_SECRET);
        PlatformConfig.setQQZone(Constants.Extras.QQ_ID, Constants.Extras.QQ_KEY);
        PlatformConfig.setSinaWeibo(Constants.Extras.SINA_ID, Constants.Extras.SINA_SECRET, Constants.Extras.SINA_REDIRECTURL);
    }

    private void mainProcessInit() {
        // umeng SDK 初始化
        Log.d("UmengDebug", "UMConfigure.init" + " " + "UMENG_KEY:" + UMENG_KEY);
        // The final null is the push secret, so no push secret is configured here.
        UMConfigure.init(this, UMENG_KEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(Debug.isDebug());
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // global listener initialize
        GlobalEventLink.start();
    }

    public static KQApplication getApp() {
        return mApp;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    /**
     * True only when an entry in the running-process list has both this pid and the package name
     * as its process name; a null list or no match gives false.
     */
    private boolean isInMainProcess() {
        //判断是否运行在主进程
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        if (null != runningAppProcesses) {
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }



}

/*
 * Android Service that starts MiPush registration and keeps the device's push aliases in line with
 * the given user. Both onCreate and onStartCommand register with MiPush and install a logger that
 * forwards SDK logs to KQLog, so a first start runs that setup twice. Callers drive it through
 * start intents: a positive "user_id" extra makes "user_<id>" the only alias, and a true
 * "clearAlia" extra removes every alias. Binding is refused.
 */
package com.evnotec.xiaomaiquan.common.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.utils.KQLog;

import java.util.List;

public class PushControlService extends Service {
    private static String TAG = "PushControlService";

    @Override
    public void onCreate() {
        KQLog.i(TAG, "onCreate - Thread ID = " + Thread.currentThread().getId());

        super.onCreate();
        initMiPush();
    }

    private void initMiPush() {
        // 注册push服务
        MiPushClient.registerPush(KQApplication.getApp(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

        // 小米推送日志
        LoggerInterface loggerInterface = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                KQLog.e(TAG, "tag " + tag);
            }

            @Override
            public void log(String content, Throwable t) {
                // The throwable's message is appended straight after the content, with no
                // separator, and only when a throwable is given.
                KQLog.e(TAG, content + (t == null ? "" : t.getMessage()));
            }

            @Override
            public void log(String content) {
                KQLog.d(TAG, content);
            }
        };
        Logger.setLogger(KQApplication.getApp(), loggerInterface);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KQLog.i(TAG, "onStartCommand - Thread ID = " + Thread.currentThread().getId());
        initMiPush();

        if (intent != null) {
            // A missing extra reads as 0 and, like any non-positive id, skips the alias sync.
            long userId = intent.getLongExtra("user_id", 0);

            if (userId > 0) {
                String userAlias = String.format("user_%d", userId);
                boolean hasUserAlias = false;
                List<String> aliases = MiPushClient.getAllAlias(KQApplication.getApp());
                // For user 42 with aliases ["user_7", "user_42"], user_7 is unset and user_42 is
                // kept, so setAlias is not called; with no aliases at all, only
                // setAlias("user_42") runs.
                for (String alias : aliases) {
                    if (userAlias.equals(alias)) {
                        hasUserAlias = true;
                    } else {
                        MiPushClient.unsetAlias(KQApplication.getApp(), alias, null);
                    }
                }
                if (!hasUserAlias) {
                    KQLog.i(TAG, "mipush setAlias: " + userAlias);
                    MiPushClient.setAlias(KQApplication.getApp(), userAlias, null);
                }
            }

            // This is checked after the user sync, so an intent carrying both extras ends by
            // unsetting whatever aliases getAllAlias reports at that point.
            boolean clearAlia = intent.getBooleanExtra("clearAlia", false);
            if (clearAlia) {
                KQLog.i(TAG, "mipush clear Alias");
                clearAlians();
            }

        }
        // Returns the base Service start mode, which is START_STICKY on current Android versions.
        return super.onStartCommand(intent, flags, startId);
    }


    private void clearAlians() {
        List<String> aliases = MiPushClient.getAllAlias(KQApplication.getApp());
        for (String alias : aliases) {
            MiPushClient.unsetAlias(KQApplication.getApp(), alias, null);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        KQLog.i(TAG, "onBind - Thread ID = " + Thread.currentThread().getId());
        // Returning null refuses binding, so clients can only start this service.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        KQLog.i(TAG, "onUnbind - Thread ID = " + Thread.currentThread().getId());
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        KQLog.i(TAG, "onDestroy - Thread ID = " + Thread.currentThread().getId());
        super.onDestroy();
    }

}

// Plain stand-in for the Xiaomi MiPush SDK (an outside push service that can't be had here).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
        if (logger != null) {
            logger.setTag("mipush-standin");
        }
    }

    static void log(String content) {
        LoggerInterface logger = sLogger;
        if (logger != null) {
            logger.log(content);
        }
    }
}

// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.vod.common.httpfinal;

public class QupaiHttpFinal {

    private static QupaiHttpFinal sInstance;

    public static synchronized QupaiHttpFinal getInstance() {
        if (sInstance == null) {
            sInstance = new QupaiHttpFinal();
        }
        return sInstance;
    }

    /** The SDK's own resource downloads don't exist here; only the call is kept. */
    public void initOkHttpFinal() {
    }
}

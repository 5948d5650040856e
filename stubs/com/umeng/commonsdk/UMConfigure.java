// Plain stand-in for the Umeng common SDK (an outside analytics service that can't be had here):
// keeps the settings, sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String sAppKey;
    private static String sChannel;
    private static boolean sLogEnabled;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        sAppKey = appKey;
        sChannel = channel;
    }

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }
}

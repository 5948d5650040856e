// Plain stand-in for the Umeng share/sign-in SDK (an outside service that can't be had here): keeps
// the platform keys.
package com.umeng.socialize;

public class PlatformConfig {

    private static String sWeixinId;
    private static String sQQZoneId;
    private static String sSinaKey;

    public static void setWeixin(String id, String secret) {
        sWeixinId = id;
    }

    public static void setQQZone(String id, String key) {
        sQQZoneId = id;
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        sSinaKey = key;
    }
}

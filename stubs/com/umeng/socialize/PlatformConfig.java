// Plain stand-in for the Umeng share/sign-in SDK (an outside service that can't be had here): takes
// the platform keys; sign-in answers from system properties (see UMShareAPI).
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String id, String secret) {
    }

    public static void setQQZone(String id, String key) {
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
    }
}

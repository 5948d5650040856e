/*
 * Gates debug-only behaviour: each check is true only when both DEBUG and LOCAL_DEBUG are set,
 * plus that feature's own flag.
 */
package com.evnotec.xiaomaiquan;

public class Debug {

    private Debug() {
    }

    public static boolean isDebug() {
        return BuildConfig.DEBUG && BuildConfig.LOCAL_DEBUG;
    }

    public static boolean isDebugHttpBody() {
        return isDebug() && BuildConfig.LOCAL_DEBUG_HTTP_BODY;
    }

    public static boolean isDebugWidget() {
        return isDebug() && BuildConfig.LOCAL_DEBUG_WIDGET;
    }
}

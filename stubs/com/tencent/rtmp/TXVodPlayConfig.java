// Plain stand-in for the Tencent LiteAV VOD player (a player that can't be had here): plays nothing and draws nothing.
package com.tencent.rtmp;

/** Nothing is cached, rotated or retried here, so the settings are taken and not used. */
public class TXVodPlayConfig {

    public void setCacheFolderPath(String path) {
    }

    public void setAutoRotate(boolean autoRotate) {
    }

    public void setConnectRetryCount(int count) {
    }

    public void setMaxCacheItems(int count) {
    }
}

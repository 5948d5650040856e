// Plain stand-in for the Tencent LiteAV VOD player (a player that can't be had here): plays nothing and draws nothing.
package com.tencent.rtmp;

public class TXVodPlayConfig {

    private String mCacheFolderPath;
    private boolean mAutoRotate = true;
    private int mConnectRetryCount = 3;
    private int mMaxCacheItems;

    public void setCacheFolderPath(String path) {
        mCacheFolderPath = path;
    }

    public void setAutoRotate(boolean autoRotate) {
        mAutoRotate = autoRotate;
    }

    public void setConnectRetryCount(int count) {
        mConnectRetryCount = count;
    }

    public void setMaxCacheItems(int count) {
        mMaxCacheItems = count;
    }
}

/*
 * Callback that receives a downloaded music file's local path or error.
 */
package com.evnotec.xiaomaiquan.moudle.publish.listener;

public interface MusicDownloadCallback {
    void onFinish(String loacurl);

    void onError(Throwable e);
}

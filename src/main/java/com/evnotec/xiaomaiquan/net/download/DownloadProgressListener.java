package com.evnotec.xiaomaiquan.net.download;

public interface DownloadProgressListener {

    /**
     * 下载进度.
     *
     * @param bytesReadCur 当前已读字节.
     * @param bytesReadTotal 总共需要读取的字节.
     * @param bytesReadDone 是否已经读完.
     */
    void update(long bytesReadCur, long bytesReadTotal, boolean bytesReadDone);
}

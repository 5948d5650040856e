/*
 * Holds one pending publish draft in a process-wide single instance, so separate screens can hand
 * media and text to the publishing step. Each add method builds a fresh PublishDataBean, dropping
 * whatever draft was stored before, and tags it with a localType and type. Later code reads the
 * draft through getPublishDataBean and may replace its text via setContent. clear drops only the
 * draft; the cached text and publish type are kept separately until overwritten.
 */
package com.evnotec.xiaomaiquan.moudle.publish.util;

import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalBgMusicData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalImageData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalVideoData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalVoiceData;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PublishDataBean;

public class PublishFetchManager {
    private PublishDataBean publishDataBean;
    private String cacheContent;
    private static PublishFetchManager mInstance;
    public static final int SEND_NOTING = 0;
    public static final int SEND_ING = 1;
    public static final int SEND_ERROR = 2;
    private int publishType = 0;

    /**
     * Created lazily on the first call, and every later call returns that same object, so a stored
     * draft outlives the screens that set it.
     */
    public static PublishFetchManager getInstance() {
        if (mInstance == null) {
            mInstance = new PublishFetchManager();
        }
        return mInstance;
    }

    public void addVideoSource(LocalVideoData localVideoData, int type) {
        publishDataBean = new PublishDataBean();
        publishDataBean.localVideoData = localVideoData;
        publishDataBean.localType = 1;
        publishDataBean.type = type;
    }


    /**
     * Stores the picture set in the same video slot with localType 1, exactly like addVideoSource,
     * and adds only the background music.
     */
    public void addImageSource(LocalVideoData tempData, int type, LocalBgMusicData bgMusicData) {
        publishDataBean = new PublishDataBean();
        publishDataBean.localVideoData = tempData;
        publishDataBean.localType = 1;
        publishDataBean.type = type;
        publishDataBean.localBgMusicData = bgMusicData;
    }

    /**
     * Voice drafts are fixed at localType 2 and type 3, while words drafts below use localType 3
     * and type 1.
     */
    public void addVoiceSource(LocalVoiceData voiceDataBean, String content, LocalImageData imageData) {
        publishDataBean = new PublishDataBean();
        publishDataBean.localVoiceData = voiceDataBean;
        publishDataBean.localImageData = imageData;
        publishDataBean.content = content;
        publishDataBean.localType = 2;
        publishDataBean.type = 3;
    }

    public void addWordsSource(LocalBgMusicData bgMusicData, String content, LocalImageData imageData) {
        publishDataBean = new PublishDataBean();
        publishDataBean.localType = 3;
        publishDataBean.localBgMusicData = bgMusicData;
        publishDataBean.localImageData = imageData;
        publishDataBean.content = content;
        publishDataBean.type = 1;
    }


    public PublishDataBean getPublishDataBean() {
        return publishDataBean;
    }

    public void setContent(String content) {
        // With no draft yet, or after clear, the given text is silently discarded.
        if (publishDataBean != null) {
            publishDataBean.content = content;
        }
    }


    public void clear() {
        publishDataBean = null;
    }

    public void setCacheContent(String content) {
        this.cacheContent = content;
    }

    public String getCacheContent() {
        return cacheContent;
    }

    public int getPublishType() {
        return publishType;
    }

    public void setPublishType(int publishType) {
        this.publishType = publishType;
    }
}

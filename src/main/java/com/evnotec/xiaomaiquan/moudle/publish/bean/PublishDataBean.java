/*
 * Serializable carrier for one post being published: its kind codes, text, cached text and the
 * local music, voice, image and video attachments. The two code sets number the same kinds
 * differently; for example, video is 1 in the plain set and 4 in the UGC set.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.io.Serializable;

public class PublishDataBean implements Serializable {

    //视频
    public static final int VIDEO = 1;
    //声音
    public static final int VOICE = 2;
    //图文
    public static final int IMAGE = 4;
    //文字
    public static final int TEXT = 3;

    //文字
    public static final int UGC_TEXT = 1;
    //图文
    public static final int UGC_IMAGE = 2;
    //视频
    public static final int UGC_VIDEO = 4;
    //声音
    public static final int UGC_VOICE = 3;


    public int type;
    public int localType;
    public String content;
    public String cacheContent;
    public LocalBgMusicData localBgMusicData;
    public LocalVoiceData localVoiceData;
    public LocalImageData localImageData;
    public LocalVideoData localVideoData;



}

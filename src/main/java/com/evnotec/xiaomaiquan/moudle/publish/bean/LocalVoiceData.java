package com.evnotec.xiaomaiquan.moudle.publish.bean;

/**
 * Type defaults to 3; duration is a long here but a float in video.
 */
public class LocalVoiceData {

    public long duration;
    public String url;
    public int type = 3;//类型
}

package com.evnotec.xiaomaiquan.moudle.publish.bean;

/**
 * Type defaults to 2; unlike the image and music beans, it is not Serializable.
 */
public class LocalVideoData {
    public String name;
    public String url;
    public float duration;//视频时长
    public String thumb;
    public int width;
    public int height;
    public int type = 2;
}

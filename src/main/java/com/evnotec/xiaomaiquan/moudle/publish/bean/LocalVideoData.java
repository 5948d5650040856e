package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.io.Serializable;

/**
 * Type defaults to 2; Serializable like the image and music beans.
 */
public class LocalVideoData implements Serializable {
    public String name;
    public String url;
    public float duration;//视频时长
    public String thumb;
    public int width;
    public int height;
    public int type = 2;
}

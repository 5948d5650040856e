/*
 * Serializable voice entry. Its duration is a long, while the video and background music beans use
 * a float.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.io.Serializable;

public class LocalVoiceData implements Serializable {

    public long duration;
    public String url;
    public int type = 3;//类型
}

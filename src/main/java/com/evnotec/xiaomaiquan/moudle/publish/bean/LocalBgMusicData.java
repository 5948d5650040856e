/*
 * Serializable entry holding a url and a float duration, with type preset to 5.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.io.Serializable;

public class LocalBgMusicData implements Serializable {

    public String url;
    public float duration;
    public int type = 5;//5背景音

}

/*
 * Serializable image entry with pixel size, url and thumb. Its type defaults to 4.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.io.Serializable;

public class LocalImageData implements Serializable {


    public int width;
    public int height;
    public String url;
    public String thumb;
    public int type = 4;

}

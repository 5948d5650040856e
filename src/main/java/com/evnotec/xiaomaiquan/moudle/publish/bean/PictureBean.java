/*
 * Serializable picture path with integer width and height.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.io.Serializable;

public class PictureBean implements Serializable {


    public String path;
    public int width;
    public int height;

}

/*
 * Serializable value for one image: width and height are fixed at construction, while the path can
 * be replaced through setLocalUrl.
 */
package com.evnotec.xiaomaiquan.bean;

import java.io.Serializable;

/**
 * A picked image: its path (later its uploaded url) and pixel size.
 */
public class LocalImage implements Serializable {

    private String localUrl;
    private int width;
    private int height;

    /**
     * No checks are made, so zero or negative sizes are stored as given.
     */
    public LocalImage(String localUrl, int width, int height) {
        this.localUrl = localUrl;
        this.width = width;
        this.height = height;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

/*
 * Serializable holder for text plus an optional local image and background music.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.io.Serializable;

public class PublishWordsBeean implements Serializable {

    public String content;
    public LocalImageData localImageData;
    public LocalBgMusicData localBgMusicData;
}

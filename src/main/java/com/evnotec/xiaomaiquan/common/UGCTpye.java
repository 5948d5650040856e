/*
 * Integer codes for content kinds: text is 1, image 2, voice 3, video 4.
 */
package com.evnotec.xiaomaiquan.common;

public final class UGCTpye {
    // 1:文字，2:图片，3:语音,4:视频
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_VIDEO = 4;
}

/*
 * Groups a PCM path, an audio path, an offset in seconds and a float weight.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

public class ComposeInfo {
    public String pcmPath;
    public String audioPath;
    public float offsetSeconds;
    public float weight;
}

/*
 * Describes one media attachment: its size, URL, duration, thumbnail and gif.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

@Deprecated
public class UGCAttach {
    public int width;
    public int height;
    public String url;
    public long duration;
    public String thumb;
    public String gif;
}

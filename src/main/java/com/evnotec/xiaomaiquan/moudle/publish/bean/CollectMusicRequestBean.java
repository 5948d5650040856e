/*
 * Holds only an is_favor int, the same flag name that MusicFileBean carries.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

public class CollectMusicRequestBean {
    public int is_favor;
}

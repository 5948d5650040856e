/*
 * Pairs a music id with its new collected state.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

public class CollectMusicChangeBean {
    public long id;
    public boolean isCollect;
}

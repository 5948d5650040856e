/*
 * Event reporting a music collect change, its new state and id.
 */
package com.evnotec.xiaomaiquan.moudle.publish.event;

public class MusicCollectEvent {
    public boolean isCollectChange;
    public boolean isCollect;
    public long musicId;
}

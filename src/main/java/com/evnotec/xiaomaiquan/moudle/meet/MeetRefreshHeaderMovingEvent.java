package com.evnotec.xiaomaiquan.moudle.meet;

/**
 * Carries one drag update posted on EventBus by MeetRefreshHeader.onMoving.
 */
public class MeetRefreshHeaderMovingEvent {
    public float percent;
    public boolean isDragging;
    public int offset;
    public int height;
    public int maxDragHeight;
}

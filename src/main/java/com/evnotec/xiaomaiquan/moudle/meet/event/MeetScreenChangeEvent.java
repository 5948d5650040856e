/*
 * Event object carrying one flag, isChange, which is false unless the sender sets it.
 */
package com.evnotec.xiaomaiquan.moudle.meet.event;

/*
 * meet横竖屏切换事件
 *
 * */
public class MeetScreenChangeEvent {
    public boolean isChange;
}

package com.evnotec.xiaomaiquan.im.eventbus;

/**
 * im 动态心区域长按时间更新后 event
 */
public class IMDynamicHeartLongPressedTimeUpdateChanged {
}

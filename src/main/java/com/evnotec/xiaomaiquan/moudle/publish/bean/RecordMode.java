package com.evnotec.xiaomaiquan.moudle.publish.bean;

/**
 * 录制模式
 *
 * 目前支持两种，一种是录制视频两端都是单击，另一种则是长按开始录制，放开结束录制
 */
public enum RecordMode {
    //单击模式
    SINGLE_CLICK,

    //长按模式
    LONG_PRESS,
}

package com.evnotec.xiaomaiquan.moudle.publish.bean;

/**
 * Recording states; COUNT_DOWN_RECORDING is separate from plain RECORDING.
 */
public enum RecordState {
    //准备
    READY,

    //录制中
    RECORDING,

    //停止
    STOP,
    /** 倒计时录制 **/
    COUNT_DOWN_RECORDING,

}

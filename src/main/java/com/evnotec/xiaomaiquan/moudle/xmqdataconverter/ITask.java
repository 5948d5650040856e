/*
 * Common contract for the converter's tasks: a start() entry point and a shared invalid-data error
 * code.
 */
package com.evnotec.xiaomaiquan.moudle.xmqdataconverter;

public interface ITask {
    public static final int ERROR_INVALID_DATA = -1;
    void start();
}

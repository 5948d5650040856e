/*
 * Callback that receives a new integer progress value on each change.
 */
package com.evnotec.xiaomaiquan.moudle.publish.listener;

public interface OnProgresschangeListener {
    void onProgressChange(int progress);
}

/*
 * Callback contract for reporting decode progress, then failure or success.
 */
package com.evnotec.xiaomaiquan.moudle.publish.listener;

public interface DecodeOperateInterface {


    public void updateDecodeProgress(int mProgress);

    public void decodeFail();

    public void decodeSuccess();
}

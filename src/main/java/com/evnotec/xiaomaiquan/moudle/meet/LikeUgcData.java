/*
 * Wraps the single UGCData item that the detail request returns.
 */
package com.evnotec.xiaomaiquan.moudle.meet;

public class LikeUgcData {

    public UGCData ugc_data;

}

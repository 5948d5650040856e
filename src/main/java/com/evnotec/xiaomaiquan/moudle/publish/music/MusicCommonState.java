/*
 * Integer codes for an open/close state: steady closed 0, opening 1, closing 2, steady open 3.
 */
package com.evnotec.xiaomaiquan.moudle.publish.music;

public class MusicCommonState {

    public static final int KEEP_CLOSE = 0;

    public static final int OPENO_ING = 1;

    public static final int CLOSE_ING = 2;
    public static final int KEEP_OPEN = 3;

}

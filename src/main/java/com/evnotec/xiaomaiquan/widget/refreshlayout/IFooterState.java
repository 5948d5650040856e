/*
 * Load-more state codes, and the callback a footer view implements to show them.
 */
package com.evnotec.xiaomaiquan.widget.refreshlayout;

public interface IFooterState {

    int LOAD_MORE_STATE_IDLE = 0X001;
    int LOAD_MORE_STATE_ING = 0X002;
    int LOAD_MORE_STATE_ERROR = 0X003;
    int LOAD_MORE_STATE_NO_DATA = 0X004;

    void onLoadMoreStateChanged(int state);

}

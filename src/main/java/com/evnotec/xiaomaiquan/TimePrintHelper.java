/*
 * Logs verbose timing checkpoints: each print shows milliseconds since the previous print and
 * since construction, then moves the previous mark to now.
 */
package com.evnotec.xiaomaiquan;

import timber.log.Timber;

public class TimePrintHelper {

    private final long mStart;
    private long mLast;

    public TimePrintHelper() {
        mStart = System.currentTimeMillis();
        mLast = mStart;
    }

    public void print(String msg) {
        long now = System.currentTimeMillis();
        Timber.v("[%s] [%s] %s", (now - mLast), (now - mStart), msg);
        mLast = now;
    }

}

/*
 * Wraps a Runnable so that any Throwable it throws is logged through Timber and swallowed rather
 * than escaping to the thread; a null target does nothing.
 */
package com.evnotec.xiaomaiquan.common;

import timber.log.Timber;

public class SafetyRunnable implements Runnable {

    private final Runnable mTarget;

    public SafetyRunnable(Runnable target) {
        mTarget = target;
    }

    @Override
    public void run() {
        try {
            onSafetyRun();
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    protected void onSafetyRun() {
        if (mTarget != null) {
            mTarget.run();
        }
    }

}

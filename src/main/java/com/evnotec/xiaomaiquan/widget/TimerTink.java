/*
 * Runs onTink again and again on a view's animation timing, waiting mDelay milliseconds between
 * calls, until stop is called.
 */
package com.evnotec.xiaomaiquan.widget;

import android.view.View;

import timber.log.Timber;

public abstract class TimerTink {

	private final View mView;
	private long mDelay = 200;
	private TinkRunnable mTinkRunnable;

	public TimerTink(View view) {
		mView = view;
	}

	public void setDelay(long delay) {
		mDelay = delay;
	}

	public void start() {
		if (mTinkRunnable == null) {
			mTinkRunnable = new TinkRunnable();
			mView.postOnAnimationDelayed(mTinkRunnable, mDelay);
		}
	}

	public void stop() {
		if (mTinkRunnable != null) {
			mView.removeCallbacks(mTinkRunnable);
			mTinkRunnable = null;
		}
	}

	public abstract void onTink();

	private class TinkRunnable implements Runnable {

		@Override
		public void run() {
			try {
				onTink();
				// The identity check keeps an old runnable from re-posting itself after stop() or
				// a stop()/start() pair made a new one. If onTink throws, nothing is re-posted and
				// ticking ends, but start() stays a no-op until stop() clears the field.
				if (mTinkRunnable == this) {
					mView.postOnAnimationDelayed(this, mDelay);
				}
			} catch (Throwable e) {
				Timber.e(e);
			}
		}
	}
}

/*
 * Errors are only logged with Timber. Subscribe and complete are ignored, and the Disposable is
 * dropped, so this observer cannot dispose its subscription.
 */
package com.evnotec.xiaomaiquan.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import timber.log.Timber;

/**
 * Sibling of {@link ObserverOnlyError}: subclasses supply only onNext.
 */
public abstract class ObserverOnlyNext<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onError(Throwable e) {
        Timber.e(e);
    }

    @Override
    public void onComplete() {
    }
}

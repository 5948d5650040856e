/*
 * Deprecated APISubscriber with empty hooks whose error path calls _onComplete, so a subclass that
 * overrides only _onComplete sees failure and completion alike.
 */
package com.evnotec.xiaomaiquan.net;

import io.reactivex.disposables.Disposable;

@Deprecated
public abstract class RequestSubscriber<T> extends APISubscriber<T> {

    @Override
    protected void _onSubscribe(Disposable disposable) {

    }

    @Override
    protected void _onStart() {

    }

    @Override
    protected void _onError(ApiException ex) {
        _onComplete();
    }

    @Override
    protected void _onComplete() {

    }

}

/*
 * RxJava observer base whose subscribe, next and complete callbacks do nothing, leaving subclasses
 * to implement only onError.
 */
package com.evnotec.xiaomaiquan.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * @Description: 只去处理异常的回调
 */

public abstract class ObserverOnlyError<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onComplete() {
    }
}

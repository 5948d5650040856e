/*
 * Adapts an RxJava Observer to underscore-prefixed hooks. Subscription calls _onSubscribe with the
 * Disposable and then _onStart, while next and complete events pass straight through. Every error
 * becomes an ApiException before it reaches _onError, and some codes show a toast first.
 */
package com.evnotec.xiaomaiquan.net;

import com.evnotec.xiaomaiquan.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

@Deprecated
public abstract class APISubscriber<T> implements Observer<T> {


    @Override
    public void onSubscribe(Disposable d) {
        _onSubscribe(d);
        _onStart();
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    @Override
    public void onComplete() {
        _onComplete();
    }

    @Override
    public void onError(Throwable e) {
        // Errors that are not ApiException get code -10 and their message. Only ApiExceptions with
        // codes 1000 to 1999 show their message as a toast: 1204 shows one, 2001 does not.
        ApiException ex;
        if (e instanceof ApiException) {
            ex = (ApiException) e;
            if (ex.isRemindException()) {
                ToastUtils.showShortToast(ex.getMessage());
            }
        } else {
            ex = new ApiException(-10, e.getMessage());
        }

        // Code -100 shows a fixed poor-network toast instead.
        if (ex.getCode() == -100) {
            ToastUtils.showShortToast("网络不给力");
        }
        _onError(ex);
    }

    /**
     * @param ex 错误信息（可能为空，自行处理）
     */
    protected void _onError(ApiException ex) {
        // By default the message goes to showText, which does nothing unless it is overridden.
        showText(ex.getMessage());
    }

    protected void showText(String error) {
    }

    protected abstract void _onSubscribe(Disposable disposable);

    protected abstract void _onStart();

    protected abstract void _onNext(T result);

    protected abstract void _onComplete();


}

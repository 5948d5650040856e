/*
 * Base RxJava Observer: subclasses implement _onNext and may override _onError, and up to three
 * opaque extra values travel from construction to the callbacks. Subscription and completion are
 * ignored. Errors, including exceptions thrown by _onNext, become ApiException before they reach
 * _onError.
 */
package com.evnotec.xiaomaiquan.net;

import com.evnotec.xiaomaiquan.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class RequestListener<T> implements Observer<T> {

    /**
     * ApiException.isNetError compares against ERROR_NET.
     */
    public static final int ERROR_NET = -101;
    public static final int ERROR_HTTP = -88;

    private Object extra;
    private Object extra2;
    private Object extra3;

    public RequestListener() {
    }

    public RequestListener(Object extra) {
        this.extra = extra;
    }

    public Object getExtra() {
        return extra;
    }

    public RequestListener(Object extra, Object extra2) {
        this.extra = extra;
        this.extra2 = extra2;
    }

    public RequestListener(Object extra, Object extra2, Object extra3) {
        this.extra = extra;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    public Object getExtra2() {
        return extra2;
    }

    public Object getExtra3() {
        return extra3;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        try {
            // An exception from _onNext goes to onError, so the subclass's _onError receives it.
            _onNext(t);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        // Other throwables are wrapped with code -10 and their message, and a null throwable with
        // an empty message; only codes 1000 to 1999 show a toast.
        ApiException ex = e instanceof ApiException ? (ApiException) e : (e != null ? new ApiException(-10, e.getMessage()) : new ApiException(-10, ""));
        if (ex.isRemindException()) {
            ToastUtils.showShortToast(ex.getMessage());
        }

        _onError(ex);
    }

    protected void _onError(ApiException ex) {
    }

    protected abstract void _onNext(T data);
}

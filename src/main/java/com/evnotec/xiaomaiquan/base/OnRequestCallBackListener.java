/*
 * Callback pair reporting a request's typed result or its failure.
 */
package com.evnotec.xiaomaiquan.base;

public interface OnRequestCallBackListener<T> {

    void onSuccess(T result);

    void onError(Throwable e);
}

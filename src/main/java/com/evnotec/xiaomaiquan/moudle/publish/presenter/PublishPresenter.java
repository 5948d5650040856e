/*
 * Submits a user's publish data to the backend through CommonHttpApi.publishUgc and reports
 * success or failure through the listener inherited from BasePresenter. The subscription is kept
 * in a DisposableHolder, so only the latest submission stays held.
 */
package com.evnotec.xiaomaiquan.moudle.publish.presenter;

import android.content.Context;

import com.idonans.lang.DisposableHolder;
import com.evnotec.xiaomaiquan.base.BasePresenter;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PublishDataBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PublishPresenter extends BasePresenter {
    /**
     * Holds the disposable of the current submission. Each set replaces the previous one.
     */
    private DisposableHolder mRequestHolder = new DisposableHolder();

    public PublishPresenter(Context context) {
        super(context);
    }

    /**
     * The upload runs on a new thread and both outcomes are delivered on the main thread. Success
     * passes the Void value straight to onSuccess. Any Throwable goes to onError.
     */
    public void submitUgc(PublishDataBean postParams) {
        mRequestHolder.set(CommonHttpApi.publishUgc(postParams)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Void>() {
                    @Override
                    public void accept(Void aVoid) throws Exception {
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onSuccess(aVoid);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onError(throwable);
                        }
                    }
                }));
    }
}

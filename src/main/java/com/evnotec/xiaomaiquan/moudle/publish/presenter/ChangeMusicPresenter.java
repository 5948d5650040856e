/*
 * Fetches one recommended music entry from the backend's Music/rcmdone endpoint and reports it
 * through the listener inherited from BasePresenter. The request runs on a new background thread
 * and its result is handled on the Android main thread.
 */
package com.evnotec.xiaomaiquan.moudle.publish.presenter;

import android.content.Context;

import com.evnotec.xiaomaiquan.base.BasePresenter;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ChangeMusicPresenter extends BasePresenter {
    public ChangeMusicPresenter(Context context) {
        super(context);
    }


    /**
     * Sends an empty parameter map. The response is parsed as a MusicFileBean. A null callback
     * listener means the result or error is dropped without notice.
     */
    public void getMusic() {
        Map<String, Object> params = new HashMap<>();
        // The work runs on a fresh thread and delivery happens on the main thread, so the listener
        // can touch views directly.
        XmqRequest.getInstance()
                .request("Music", "rcmdone", params, MusicFileBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<MusicFileBean>() {
                    @Override
                    protected void _onNext(MusicFileBean result) {
                        // The listener is read when the response arrives, not when the call is
                        // made, so whichever listener is set at delivery time receives the result.
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onSuccess(result);
                        }
                    }

                    @Override
                    protected void _onError(ApiException ex) {
                        // The base error handling runs first, then the caller hears of the
                        // failure.
                        super._onError(ex);
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onError(ex);
                        }
                    }
                });
    }
}

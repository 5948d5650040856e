/*
 * Loads the feedback categories for a given type from the Common/feedbackcategory request and
 * hands the parsed FeedBackBean to the registered callback. The request is made on a new thread
 * and results arrive on the main thread; when no callback is set, the result or error is dropped
 * after the base handling.
 */
package com.evnotec.xiaomaiquan.moudle.setting.feedback;

import android.content.Context;

import com.evnotec.xiaomaiquan.base.BasePresenter;
import com.evnotec.xiaomaiquan.moudle.setting.bean.FeedBackBean;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class FrrdBackPresenter extends BasePresenter {

    public FrrdBackPresenter(Context context) {
        super(context);
    }

    /**
     * The type is sent as the only request parameter.
     */
    public void getData(int type) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        XmqRequest.getInstance().request("Common",
                "feedbackcategory",
                param
                ,FeedBackBean.class).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<FeedBackBean>() {
                    @Override
                    protected void _onNext(FeedBackBean feedBackBean) {
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onSuccess(feedBackBean);
                        }
                    }

                    @Override
                    protected void _onError(ApiException ex) {
                        // The base error handling runs first, then the error is forwarded to the
                        // callback if one is set.
                        super._onError(ex);
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onError(ex);
                        }
                    }
                });
    }
}

/*
 * Holds one lazily created XmqRequest that wraps a single XmqHttpRequest, so all callers share one
 * OkHttp client. Both request overloads go through requestInner, which sends the call and passes
 * the raw response string through HttpTransformer to produce results of the requested class.
 */
package com.evnotec.xiaomaiquan.net;

import com.idonans.lang.Singleton;

import io.reactivex.Observable;

public class XmqRequest {

    private static final Singleton<XmqRequest> sInstance = new Singleton<XmqRequest>() {
        @Override
        protected XmqRequest create() {
            return new XmqRequest();
        }
    };

    public static XmqRequest getInstance() {
        return sInstance.get();
    }

    private final XmqHttpRequest mAPIRequest;

    private XmqRequest() {
        mAPIRequest = new XmqHttpRequest();
    }

    /**
     * Builds the APIParams from a class name, a method name and a data object, for callers that
     * need no custom headers.
     */
    public <T> Observable<T> request(String className, String methodName, Object data, Class<T> resultDataClass) {
        return requestInner(new APIParams.Builder()
                .setClass(className)
                .setMethod(methodName)
                .setData(data)
                .build(), resultDataClass);
    }

    public <T> Observable<T> request(APIParams apiParams, Class<T> resultDataClass) {
        return requestInner(apiParams, resultDataClass);
    }

    private <T> Observable<T> requestInner(APIParams apiParams, Class<T> resultDataClass) {
        return mAPIRequest.request(apiParams)
                .compose(new HttpTransformer<T>(resultDataClass));
    }
}

package com.evnotec.xiaomaiquan.net;

import io.reactivex.Observable;

/**
 * Sends one API call and emits the raw response body (see XmqHttpRequest).
 */
public abstract class APIRequest {

    public abstract Observable<String> request(APIParams apiParams);
}

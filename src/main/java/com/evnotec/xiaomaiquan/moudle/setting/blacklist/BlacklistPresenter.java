/*
 * Runs the blacklist network calls: fetching one page of blocked users and deleting one user from
 * the blacklist. Both calls run on a new background thread and deliver on the Android main thread.
 * Results go to the single onRequestCallBackListener inherited from BasePresenter, which is
 * checked for null only when a result arrives. Because the listener is shared, a caller that needs
 * separate callbacks for overlapping calls uses separate presenter instances.
 */
package com.evnotec.xiaomaiquan.moudle.setting.blacklist;

import android.content.Context;

import com.idonans.lang.DisposableHolder;
import com.evnotec.xiaomaiquan.base.BasePresenter;
import com.evnotec.xiaomaiquan.bean.EmptyBean;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UserInfo;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlacklistPresenter extends BasePresenter {
    /**
     * Holds the page-load subscription. Each getBackList call hands its new subscription to it.
     */
    private DisposableHolder mRequestHolder = new DisposableHolder();

    public BlacklistPresenter(Context context) {
        super(context);
    }

    /**
     * The page number is passed straight to the API, and the list it returns is forwarded
     * unchanged, which may be empty.
     */
    public void getBackList(int page) {
        mRequestHolder.set(CommonHttpApi.getBlackUserInfos(page)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfo>>() {
                    @Override
                    public void accept(List<UserInfo> data) throws Exception {
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onSuccess(data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the fetch, including one from the API layer, reaches the
                        // listener as a plain Throwable.
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onError(throwable);
                        }
                    }
                }));
    }

    /**
     * The user id is sent under the key "uid" to the Member delblack action. The response body is
     * read as EmptyBean and passed on as the success value.
     */
    public void removeBlackList(long uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        XmqRequest.getInstance()
                .request("Member", "delblack", params, EmptyBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<EmptyBean>() {
                    @Override
                    protected void _onNext(EmptyBean bean) {
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onSuccess(bean);
                        }
                    }

                    @Override
                    protected void _onError(ApiException e) {
                        // The base handler runs before the error is forwarded to the listener.
                        super._onError(e);
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onError(e);
                        }
                    }
                });
    }


}

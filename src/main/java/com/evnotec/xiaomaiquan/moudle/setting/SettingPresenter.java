/*
 * Sends the settings screen's network calls: the meet-option update, binding and unbinding a
 * third-party account, and feedback submission. Each method builds its request, runs it on a new
 * thread, observes it on the Android main thread, and forwards the result or error to the
 * onRequestCallBackListener inherited from BasePresenter. Every forward checks that listener for
 * null. A caller on the main thread may therefore register it just after starting a request,
 * because results are posted to the main thread and arrive later. The only state this class adds
 * is mRequestHolder, so one instance can issue several calls that all report to the same listener.
 */
package com.evnotec.xiaomaiquan.moudle.setting;

import android.content.Context;
import android.text.TextUtils;

import com.idonans.lang.DisposableHolder;
import com.evnotec.xiaomaiquan.base.BasePresenter;
import com.evnotec.xiaomaiquan.bean.EmptyBean;
import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.moudle.LoginOtherBean;
import com.evnotec.xiaomaiquan.moudle.setting.bean.OtherBindBean;
import com.evnotec.xiaomaiquan.moudle.setting.bean.SubmitFeedBackBean;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class SettingPresenter extends BasePresenter {

    public SettingPresenter(Context context) {
        super(context);
    }

    /**
     * Holds the subscription of the meet-option update started in submit; the other requests in
     * this class are subscribed without being kept here.
     */
    private DisposableHolder mRequestHolder = new DisposableHolder();

    /**
     * Issues two requests for the same bean: updateMeetOption through CommonHttpApi and
     * Member/editinfo through XmqRequest. Each reports to the listener on its own, and each runs
     * on its own new thread. One call can therefore produce two onSuccess calls in either order,
     * one with a Void value and one with a UserInfoBean, so listeners should expect either
     * payload.
     */
    public void submit(UserInfoBean bean) {
        mRequestHolder.set(CommonHttpApi.updateMeetOption(bean.getMeet_option())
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
                })
        );

        Map<String, Object> params = new HashMap<>();
        // meet_option is sent only when positive; with 0 or a negative value the editinfo request
        // goes out with an empty parameter map.
        if (bean.getMeet_option() > 0) {
            params.put("meet_option", bean.getMeet_option());
        }
        XmqRequest.getInstance().request("Member", "editinfo", params, UserInfoBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<UserInfoBean>() {
                    @Override
                    protected void _onNext(UserInfoBean userInfoBean) {
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onSuccess(userInfoBean);
                        }
                    }

                    @Override
                    protected void _onError(ApiException ex) {
                        // The base RequestListener handling runs before the error is forwarded, so
                        // whatever it does happens ahead of the caller's onError.
                        super._onError(ex);
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onError(ex);
                        }
                    }
                });
    }


    /**
     * auth_type and access_token are always put, even when null, while openid is added only when
     * non-empty; for example a login result without openid sends just the first two keys.
     */
    public void bind(LoginOtherBean bean) {
        Map<String, Object> params = new HashMap<>();
        params.put("auth_type", bean.auth_type);
        params.put("access_token", bean.access_token);
        if (!TextUtils.isEmpty(bean.openid)) {
            params.put("openid", bean.openid);
        }
        XmqRequest.getInstance().request("Account", "bind", params, OtherBindBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<OtherBindBean>() {
                    @Override
                    protected void _onNext(OtherBindBean user) {
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onSuccess(user);
                        }
                    }

                    @Override
                    protected void _onError(ApiException ex) {
                        super._onError(ex);
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onError(ex);
                        }
                    }
                });
    }

    /**
     * Only auth_type is sent, and the reply is parsed as OtherBindBean like bind's, which lets a
     * caller reuse one success handler for both.
     */
    public void unBind(int auth_type) {
        Map<String, Object> params = new HashMap<>();
        params.put("auth_type", auth_type);
        XmqRequest.getInstance().request("Account", "unbind", params, OtherBindBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<OtherBindBean>() {
                    @Override
                    protected void _onNext(OtherBindBean user) {
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onSuccess(user);
                        }
                    }

                    @Override
                    protected void _onError(ApiException ex) {
                        super._onError(ex);
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onError(ex);
                        }
                    }
                });
    }

    /**
     * type is 1 for a first feedback and 2 for any later one, and category_id is always sent.
     * phone, uid, content and pictures are each left out when empty, non-positive or null. For
     * example, a bean with only category_id and content set yields three keys: type, category_id
     * and content.
     */
    public void submitFeedBack(SubmitFeedBackBean feedBackBean, boolean isFirstFeedBack){
        Map<String,Object> params = new HashMap<>();
        params.put("type", isFirstFeedBack ? 1 : 2);
        params.put("category_id", feedBackBean.category_id);
        if(!TextUtils.isEmpty(feedBackBean.phone)) {
            params.put("phone", feedBackBean.phone);
        }
        if(feedBackBean.uid > 0) {
            params.put("uid", feedBackBean.uid);
        }
        if(!TextUtils.isEmpty(feedBackBean.content)) {
            params.put("content", feedBackBean.content);
        }
        if(feedBackBean.pictures != null && feedBackBean.pictures.size() > 0) {
            params.put("pictures", feedBackBean.pictures);
        }

        // The response value is discarded and replaced by a new EmptyBean, so success only signals
        // that the request completed without error.
        CommonHttpApi.submitFeedback(params)
                .map(v -> new EmptyBean())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<EmptyBean>() {
                    @Override
                    protected void _onNext(EmptyBean emptyBean) {
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onSuccess(emptyBean);
                        }
                    }

                    @Override
                    protected void _onError(ApiException ex) {
                        super._onError(ex);
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onError(ex);
                        }
                    }
                });
    }
}

/*
 * Wraps the backend's Music endpoints used when picking music to publish with: the discovery
 * index, the user's collected music, and a searchable or filterable paged list. Each request is
 * sent through the shared XmqRequest client on a new thread and delivered on the main thread.
 * Index and collection results go to listeners stored in fields, one slot each, that callers set
 * beforehand. The list request instead takes its callback as an argument, so concurrent list
 * queries each report to their own caller.
 */
package com.evnotec.xiaomaiquan.moudle.publish.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.evnotec.xiaomaiquan.base.BasePresenter;
import com.evnotec.xiaomaiquan.base.OnRequestCallBackListener;
import com.evnotec.xiaomaiquan.moudle.publish.bean.FindMusicBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicListBean;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class PublishMusicPresenter extends BasePresenter {

    /**
     * The single receiver for getFindMusic results. Setting it again replaces the earlier one.
     */
    private OnFindMusicListener onFindMusicListener;
    /**
     * The single receiver for getCollectMusic results and errors, shared by every caller of this
     * presenter.
     */
    private OnCollectMusicListener onCollectMusicListener;
    private OnMusicListCallBackListener onMusicListCallBackListener;

    public PublishMusicPresenter(Context context) {
        super(context);
    }

    /**
     * Errors are passed only to the base handler and never reach onFindMusicListener, so a caller
     * waiting on onBack gets no signal on failure.
     */
    public void getFindMusic() {
        Map<String, Object> params = new HashMap<>();
        XmqRequest.getInstance()
                .request("Music", "index", params, FindMusicBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<FindMusicBean>() {
                    @Override
                    protected void _onNext(FindMusicBean result) {
                        if (onFindMusicListener != null) {
                            onFindMusicListener.onBack(result);
                        }
                    }

                    @Override
                    protected void _onError(ApiException ex) {
                        super._onError(ex);
                    }
                });
    }

    /**
     * The page number is sent as is, with no range check. The response is parsed as a
     * MusicListBean.
     */
    public void getCollectMusic(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        XmqRequest.getInstance()
                .request("Music", "favorlist", params, MusicListBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<MusicListBean>() {
                    @Override
                    protected void _onNext(MusicListBean result) {
                        if (onCollectMusicListener != null) {
                            onCollectMusicListener.onBackSuccess(result);
                        }
                    }

                    @Override
                    protected void _onError(ApiException ex) {
                        super._onError(ex);
                        // Failures are forwarded, so callers can end their refresh or load-more
                        // state.
                        if (onCollectMusicListener != null) {
                            onCollectMusicListener.onBackError(ex);
                        }
                    }
                });
    }

    /**
     * The callback is passed per call rather than stored. Each request reports to the listener it
     * was given, even if other list requests are running.
     */
    public void getMusiclist(int page, String keywords, long category_id, OnRequestCallBackListener onRequestCallBackListener){
        Map<String, Object> params = new HashMap<>();
        params.put("page",page);
        // A null or empty keyword is left out of the request entirely rather than sent blank.
        if (!TextUtils.isEmpty(keywords)){
            params.put("keywords",keywords);
        }
        // The category filter is sent only when positive. A category_id of 0 or -1 means all
        // categories, while 5 adds category_id=5.
        if (category_id > 0){
            params.put("category_id",category_id);
        }
        XmqRequest.getInstance()
                .request("Music", "lists", params, MusicListBean.class)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<MusicListBean>() {
                    @Override
                    protected void _onNext(MusicListBean result) {
                        if (onRequestCallBackListener != null) {
                            onRequestCallBackListener.onSuccess(result);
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
     * Takes effect for any response delivered after this call, including responses to requests
     * already sent.
     */
    public void setOnFindMusicListener(OnFindMusicListener onFindMusicListener) {
        this.onFindMusicListener = onFindMusicListener;
    }

    public void setOnCollectMusicListener(OnCollectMusicListener onCollectMusicListener) {
        this.onCollectMusicListener = onCollectMusicListener;
    }

    public void setOnMusicListCallBackListener(OnMusicListCallBackListener onMusicListCallBackListener) {
        this.onMusicListCallBackListener = onMusicListCallBackListener;
    }

    /**
     * Receives only successful index results.
     */
    public interface OnFindMusicListener {
        void onBack(FindMusicBean bean);
    }

    /**
     * Reports either the parsed page or the ApiException from the request.
     */
    public interface OnCollectMusicListener {
        void onBackSuccess(MusicListBean listBean);

        void onBackError(ApiException ex);
    }

    public interface OnMusicListCallBackListener {
        void callBack(MusicListBean musicListBean);
    }


}

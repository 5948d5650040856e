/*
 * Singleton entry point that starts loading the base data and checking it against the server.
 * excuteInitProcess runs only while isInInitProcess is true: the flag starts true, is cleared on
 * entry, and is set again only when a non-empty server pack version differs from the provider's
 * sn. The chain builds the BaseDataManger lazily on a background thread, then calls startCheck
 * unless the loaded pack already matches the server version. The remaining methods forward to the
 * manager once it exists.
 */
package com.evnotec.xiaomaiquan.base.baseData;

import android.text.TextUtils;

import com.evnotec.xiaomaiquan.bean.KqBaseDatabean;
import com.evnotec.xiaomaiquan.net.APISecurityHelper;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求入口
 */
public class RequestInitController {

    private boolean isInInitProcess = true;
    private BaseDataManger dataManger;

    private static RequestInitController mInstance;

    private RequestInitController(){}

    public static RequestInitController getInstance(){
        if(mInstance == null){
            mInstance = new RequestInitController();
        }
        return mInstance;
    }

    /**
     * 整个app不退出, 一般数据包只会加载一次
     */
    public void excuteInitProcess(String pkgVersion, String pkgUrl) {

        KqBaseDatabean baseData = BaseDataProvider.getInstance().getData();
        // BaseDataProvider.getData never returns null, so the null check always passes; sn "12"
        // against pkgVersion "13" allows a new run.
        if(!TextUtils.isEmpty(pkgVersion)){
            if(baseData != null){
                if(!TextUtils.equals(baseData.sn, pkgVersion)){
                     isInInitProcess = true;
                }
            }
        }

        if (!isInInitProcess) return;

        // Always true at this point, since a false flag returned above.
        final boolean isFirst = isInInitProcess;
        isInInitProcess = false;

        Observable.just("")
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull String s) throws Exception {
                        // Construction reads files and may throw; the error then reaches _onError,
                        // dataManger stays null, and the flag cleared above blocks a retry until
                        // the server version changes.
                        if (dataManger == null) {
                            dataManger = new BaseDataManger();
                        }

                        if (APISecurityHelper.getInstance().getSecurity() != null) {
                            return Observable.just("");
                        }

                        return Observable.just("");
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(@NonNull String s) throws Exception {
                        // On the first run checkData is still null, so this is false and
                        // startCheck runs.
                        if (dataManger.isDataValide()) {
                            // data is ready
                            return Observable.just("");
                        }

                        return dataManger.startCheck(pkgVersion, pkgUrl);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestCallBack<String>(isFirst) {
                    @Override
                    protected void _onNext(String s) {

                    }

                    @Override
                    protected void _onError(ApiException e) {

                    }
                });
    }


    /**
     * False until the manager has been constructed by excuteInitProcess.
     */
    public boolean checkBaseDataValid(){
        if(dataManger != null){
            return dataManger.isDataCanUse();
        }
        return false;
    }

    public boolean isInInitProcess(){
        return isInInitProcess;
    }

    public void clearDataManager(){
        if(dataManger != null){
            dataManger .clear();
        }
    }

    public void resetCheckData(){
        if(dataManger != null){
            dataManger.resetCheckPack();
        }
    }

    public void clear(){

    }

    /**
     * Subscriber that carries whether the run was the first one started by excuteInitProcess.
     */
    public static abstract class RequestCallBack<T> extends RequestListener<T> {
        private boolean isFirst;

        public RequestCallBack(boolean isFirst){
            this.isFirst = isFirst;
        }

        public boolean getIsFirst(){
            return isFirst;
        }
    }
}

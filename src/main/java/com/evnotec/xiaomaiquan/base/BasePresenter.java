/*
 * Generic presenter base holding a view of type T between attachView and detachView, a request
 * callback listener, and a lazily created loading dialog. The dialog is built only when the
 * context is an Activity; otherwise showLoading and dismissLoading do nothing.
 */
package com.evnotec.xiaomaiquan.base;

import android.app.Activity;
import android.content.Context;

import com.evnotec.xiaomaiquan.widget.dialog.LoadingDialog;

public class BasePresenter<T> {

    public T mMvpView;
    private Context mContext;
    private LoadingDialog loadingDialog;
    protected OnRequestCallBackListener onRequestCallBackListener;

    public BasePresenter(Context mContext) {
        this.mContext = mContext;
    }

    public void showLoading() {
        if (loadingDialog == null && mContext instanceof Activity) {
            loadingDialog = new LoadingDialog(mContext);
        }
        if (loadingDialog != null) loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    public void attachView(T mvpView) {
        mMvpView = mvpView;
    }

    public void detachView() {
        // After this, mMvpView is null, so callers must check it before use.
        mMvpView = null;
    }

    public void setOnRequestCallBackListener(OnRequestCallBackListener onRequestCallBackListener) {
        this.onRequestCallBackListener = onRequestCallBackListener;
    }
}

/*
 * An image-captcha dialog. Building it fetches a captcha image; the user types the code, and
 * submit checks it with the server, calling the listener's onSuccess and hiding on acceptance.
 * Each request is stored in one DisposableHolder, which the hide listener clears. The network work
 * runs on a new thread, and results are observed on the main thread before any view is touched.
 * The dialog is built non-cancelable, so it is closed by the close button, a successful check or a
 * call to hide().
 */
package com.evnotec.xiaomaiquan.moudle.login.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.idonans.backstack.dialog.ViewDialog;
import com.idonans.lang.DisposableHolder;
import com.idonans.lang.util.ViewUtil;
import com.evnotec.xiaomaiquan.R;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.utils.TipUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 图形验证码输入
 */
public class PictureVerifyCodeDialog {

    private ViewDialog mViewDialog;

    /**
     * Holds the current image or validation request; it is set by requestPictureCode and submit
     * and cleared whenever the dialog hides.
     */
    private DisposableHolder mRequestHolder = new DisposableHolder();

    private ImageView mImage;
    private  TextView mBtnNext;
    private  EditText mEditText;
    private  TextView mRefreshText;
    private View mBtnClose;


    public PictureVerifyCodeDialog(Activity activity, ViewGroup parent) {
        mViewDialog = new ViewDialog.Builder(activity)
                .setContentView(R.layout.dialog_picture_verify_code_layout)
                .setOnHideListener(isFromHide -> mRequestHolder.clear())
                .setCancelable(false)
                .setParentView(parent)
                .dimBackground(true)
                .create();

        mImage = (ImageView) mViewDialog.findViewById(R.id.image);
        mBtnNext = (TextView) mViewDialog.findViewById(R.id.btn_next);
        mEditText = (EditText) mViewDialog.findViewById(R.id.mEditText);
        mRefreshText = (TextView) mViewDialog.findViewById(R.id.refresh_text);
        mBtnClose = mViewDialog.findViewById(R.id.close_bt);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only while the field has text, so an empty field cannot be
                // submitted by the button. Spaces alone still enable it, and submit trims them to
                // an empty code.
                if (!TextUtils.isEmpty(s)){
                    mBtnNext.setEnabled(true);
                }
                else {
                    mBtnNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mBtnNext.setOnClickListener((v) -> submit());
        // Tapping either the refresh text or the image itself loads a new captcha.
        ViewUtil.onClick(mRefreshText, (v) -> requestPictureCode());
        ViewUtil.onClick(mImage, (v) -> requestPictureCode());

        ViewUtil.onClick(mBtnClose, (v) -> {
            hide();
        });

        // The first image is requested during construction, before show() is called, so it may
        // already be loaded when the dialog appears.
        requestPictureCode();
    }

    private  void requestPictureCode(){
        // observeOn(mainThread) is required because setImageBitmap must run on the UI thread,
        // while subscribeOn starts each request on a fresh thread.
        mRequestHolder.set(CommonHttpApi.getImageCode()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> {
                    mImage.setImageBitmap(value);
                }));
    }

    private  void submit(){
        // The typed code is trimmed before sending, so " ab12 " is sent as "ab12".
        mRequestHolder.set(CommonHttpApi.validImageCode(mEditText.getText().toString().trim())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> {
                    if (mOnCheckPictureVerifyCodeListener != null){
                        mOnCheckPictureVerifyCodeListener.onSuccess();
                    }
                    hide();
                }, (e) -> {
                    Timber.e(e);
                    e.printStackTrace();
                    TipUtil.showNetworkOrServerError(e);
                    if (TipUtil.findApiException(e) != null) {
                        requestPictureCode();
                        mEditText.setText(null);
                    }

                }));

    }

    public void show(){
        mViewDialog.show();
    }

    public void hide(){
        mViewDialog.hide(false);
    }



    /**
     * Called once the server accepts the code, just before the dialog hides.
     */
    public interface OnCheckPictureVerifyCodeListener {
        void onSuccess();
    }

    private OnCheckPictureVerifyCodeListener mOnCheckPictureVerifyCodeListener;

    public void setOnCheckPictureVerifyCodeListener(OnCheckPictureVerifyCodeListener onCheckPictureVerifyCodeListener) {
        mOnCheckPictureVerifyCodeListener = onCheckPictureVerifyCodeListener;
    }
}

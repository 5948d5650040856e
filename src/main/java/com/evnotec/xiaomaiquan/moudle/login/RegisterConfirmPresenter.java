/*
 * Runs the registration and sign-in requests for the login screens. Registration goes regist, then
 * upLoadAvatar, then uploadUgcImage, then register: the local avatar is uploaded first and its
 * remote URL replaces the local path. A second picture is then uploaded unless it is the same
 * file, and only after that is the Account/register call made. checkcode, loginOther and
 * cheackNikName are separate single requests. Every request runs on a new thread and delivers its
 * callback on the Android main thread. Results go to whichever listener field is set at that
 * moment.
 */
package com.evnotec.xiaomaiquan.moudle.login;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evnotec.xiaomaiquan.base.BasePresenter;
import com.evnotec.xiaomaiquan.base.qcloud.UploadController;
import com.evnotec.xiaomaiquan.bean.EmptyBean;
import com.evnotec.xiaomaiquan.bean.RegistInfoBean;
import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.FileUploadHelper;
import com.evnotec.xiaomaiquan.common.entity.format.UploadFileSign;
import com.evnotec.xiaomaiquan.moudle.LoginOtherBean;
import com.evnotec.xiaomaiquan.net.ApiException;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.XmqRequest;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class RegisterConfirmPresenter extends BasePresenter {

  /**
   * Receives the results of checkcode and loginOther; when it is null those results are dropped,
   * though checkcode still dismisses loading.
   */
  private OnRequestBackListener onRequestBackListener;
  /**
   * Receives both the register result and the avatar-upload failure, so it is the only listener
   * that sees the full regist chain.
   */
  private OnRegistSuccessListener onRegistSuccessListener;

  private UploadController uploadController = new UploadController();

  public RegisterConfirmPresenter(Context context) {
    super(context);
  }

  /**
   * Recreated on every upLoadAvatar call, so only the most recent avatar upload's helper is held.
   */
  private FileUploadHelper headFileUploadHelper;
  private FileUploadHelper originalFileUploadHelper;

  /**
   * Sends the registration. The optional third-party fields are added only when present, so a
   * plain phone sign-up sends only the six base fields.
   */
  public void register(RegistInfoBean tmpData) {
    Map<String, Object> params = new HashMap<>();
    params.put("phone", tmpData.getPhone());
    params.put("smscode", tmpData.getSmscode());
    params.put("avatar", tmpData.getAvatar());
    params.put("nick_name", tmpData.getNick_name());
    params.put("gender", tmpData.getGender());
    params.put("birthday", tmpData.getBirthday());
    if(!TextUtils.isEmpty(tmpData.getAccess_token())){
      params.put("access_token", tmpData.getAccess_token());
    }
    if(!TextUtils.isEmpty(tmpData.getOpenid())){
      params.put("openid", tmpData.getOpenid());
    }
    // An auth_type of 0 or below is treated as absent and is left out of the request; for example,
    // 0 is not sent and 2 is.
    if(tmpData.getAuth_type()>0){
      params.put("auth_type", tmpData.getAuth_type());
    }
    if(!TextUtils.isEmpty(tmpData.getAuth_nick_name())){
      params.put("auth_nick_name", tmpData.getAuth_nick_name());
    }
    // Subscribing on a new thread keeps the network call off the UI thread. observeOn(mainThread)
    // lets the listeners update views directly.
    XmqRequest.getInstance()
        .<UserInfoBean>request(
            "Account", "register", params, UserInfoBean.class)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new RequestListener<UserInfoBean>() {
          @Override
          protected void _onNext(UserInfoBean bean) {
            dismissLoading();
            if (onRegistSuccessListener != null) {
              // Hands back the same tmpData it sent. By this point the upload steps have already
              // swapped its avatar and picture paths for remote URLs.
              onRegistSuccessListener.onSuccessCallBack(bean, tmpData);
            }
          }

          @Override
          protected void _onError(ApiException throwable) {
            // The base handler runs before loading is dismissed and the listener is told.
            super._onError(throwable);
            dismissLoading();
            if(onRegistSuccessListener!=null){
              onRegistSuccessListener.onRequestError(throwable);
            }
          }
        });
  }

  /**
   * Entry point for registration; the request itself is sent only at the end of the upload chain.
   */
  public void regist(RegistInfoBean bean){
    upLoadAvatar(bean);
  }

  /**
   * Expects getAvatar to hold a local file path. It is enqueued with a null key, and the result
   * arrives through the listener set just before.
   */
  public void upLoadAvatar(RegistInfoBean registInfoBean) {
    headFileUploadHelper = new FileUploadHelper(new FileUploadHelper.PathSelector() {
      @Override
      public String getPath(@NonNull UploadFileSign sign) {
        // Avatars go to the sign's other/images directory, while the second picture goes to
        // ugc/images.
        return sign.fileDirs.other.images;
      }
    });
    headFileUploadHelper.setOnFileUploadListener(new FileUploadHelper.OnSampleFileUploadListener(true, new FileUploadHelper.OnFileUploadListener() {
      @Override
      public void onUploadSuccess(String fileKey, String localPath, String remoteUrl) {
        uploadUgcImage(registInfoBean, localPath, remoteUrl);
      }
      @Override
      public void onUploadFail(String fileKey, String localPath, Throwable throwable) {
        ToastUtils.showShortToast("网络错误，头像上传失败，请重试");
        dismissLoading();
        if(onRegistSuccessListener!=null){
          // Passes null because an upload failure is not an ApiException, so implementations must
          // accept a null argument. register is never called on this path.
          onRegistSuccessListener.onRequestError(null);
        }
      }
    }));
    headFileUploadHelper.enqueueFileUpload(null, registInfoBean.getAvatar());
  }

  /**
   * Sets the avatar to its remote URL before anything else, so every later branch sends the
   * uploaded URL.
   */
  private void uploadUgcImage(RegistInfoBean registInfoBean, String localPath, String remoteUrl) {
    registInfoBean.setAvatar(remoteUrl);
    // If the picture is the same local file as the avatar, its path becomes the avatar's remote
    // URL and no second upload happens. For example, both "/a.jpg" means one upload, then
    // register.
    if (localPath.equals(registInfoBean.getUgcImage().getLocalUrl())){//是同一张图片不用上传
      registInfoBean.getUgcImage().setLocalUrl(remoteUrl);
      register(registInfoBean);
      return;
    }

    originalFileUploadHelper = new FileUploadHelper(new FileUploadHelper.PathSelector() {
      @Override
      public String getPath(@NonNull UploadFileSign sign) {
        return sign.fileDirs.ugc.images;
      }
    });
    originalFileUploadHelper.setOnFileUploadListener(new FileUploadHelper.OnSampleFileUploadListener(true, new FileUploadHelper.OnFileUploadListener() {
      @Override
      public void onUploadSuccess(String fileKey, String localPath, String remoteUrl) {
        // Replaces the picture's local path with the uploaded URL before registering.
        registInfoBean.getUgcImage().setLocalUrl(remoteUrl);
        register(registInfoBean);
      }
      @Override
      public void onUploadFail(String fileKey, String localPath, Throwable throwable) {
        // A failed picture upload still registers, leaving the picture's value as the device path.
        register(registInfoBean);
      }
    }));
    originalFileUploadHelper.enqueueFileUpload(null, registInfoBean.getUgcImage().getLocalUrl());
  }

  public void setOnRequestBackListener(OnRequestBackListener onRequestBackListener) {
    this.onRequestBackListener = onRequestBackListener;
  }

  public void setOnRegistSuccessListener(OnRegistSuccessListener onRegistSuccessListener) {
    this.onRegistSuccessListener = onRegistSuccessListener;
  }

  /**
   * Used by checkcode and loginOther.
   */
  public interface OnRequestBackListener {
    void onRequestSuccess(UserInfoBean userInfoBean);

    void onRequestError(ApiException throwable);
  }

  /**
   * onRequestError can receive null when the avatar upload fails.
   */
  public interface OnRegistSuccessListener {
    void onSuccessCallBack(UserInfoBean userInfoBean, RegistInfoBean registInfoBean);
    void onRequestError(ApiException throwable);
  }

  /**
   * Shows loading and dismisses it on both outcomes. type is always sent, and the third-party
   * fields follow the same empty or non-positive rule as register.
   */
  public void checkcode(String phone, String smsCode,int type,String accessToken,String openid,int authType) {
    showLoading();
    Map<String, Object> params = new HashMap<>();
    params.put("phone", phone);
    params.put("smscode", smsCode);
    params.put("type", type);
    if(!TextUtils.isEmpty(accessToken)){
      params.put("access_token", accessToken);
    }
    if(!TextUtils.isEmpty(openid)){
      params.put("openid", openid);
    }
    if(authType>0){
      params.put("auth_type", authType);
    }
    XmqRequest.getInstance()
        .<UserInfoBean>request(
            "Account", "checkcode", params, UserInfoBean.class)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new RequestListener<UserInfoBean>() {
          @Override
          protected void _onNext(UserInfoBean bean) {
            dismissLoading();
            if(onRequestBackListener!=null){
              onRequestBackListener.onRequestSuccess(bean);
            }
          }

          @Override
          protected void _onError(ApiException throwable) {
            super._onError(throwable);
            dismissLoading();
            if(onRequestBackListener!=null){
              onRequestBackListener.onRequestError(throwable);
            }
          }
        });

  }

  /**
   * Always sends access_token and auth_type, while openid is sent only when non-empty. No loading
   * indicator is shown or dismissed here.
   */
  public void loginOther(LoginOtherBean bean) {
    Map<String, Object> params = new HashMap<>();
    params.put("access_token", bean.access_token);
    if(!TextUtils.isEmpty(bean.openid)){
      params.put("openid", bean.openid);
    }
    params.put("auth_type", bean.auth_type);
    KQLog.i("loginparams","auth_type:" + bean.auth_type);
    XmqRequest.getInstance()
        .<UserInfoBean>request(
            "Account", "oauth2login", params, UserInfoBean.class)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new RequestListener<UserInfoBean>() {
          @Override
          protected void _onNext(UserInfoBean bean) {
            if(onRequestBackListener!=null){
              onRequestBackListener.onRequestSuccess(bean);
            }
          }

          @Override
          protected void _onError(ApiException throwable) {
            super._onError(throwable);
            if(onRequestBackListener!=null){
              onRequestBackListener.onRequestError(throwable);
            }
          }
        });
  }

  /**
   * Both outcomes are forwarded to onRequestCallBackListener rather than to either listener
   * declared in this class.
   */
  public void cheackNikName(String nikeName) {
    Map<String, Object> params = new HashMap<>();
    params.put("nick_name", nikeName);

    XmqRequest.getInstance()
        .<EmptyBean>request(
            "Account", "chknickname", params, EmptyBean.class)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new RequestListener<EmptyBean>() {
          @Override
          protected void _onNext(EmptyBean bean) {
            if (onRequestCallBackListener!=null){
              onRequestCallBackListener.onSuccess(bean);
            }
          }

          @Override
          protected void _onError(ApiException throwable) {
            super._onError(throwable);
            if (onRequestCallBackListener!=null){
              onRequestCallBackListener.onError(throwable);
            }
          }
        });
  }
}

/*
 * Uploads a local file to an OSS bucket and reports progress, the CDN address or the error to a
 * listener. startUpload checks the path on the caller's thread and passes http(s) addresses
 * straight through. Otherwise it runs a chain on the io scheduler that fetches upload credentials,
 * picks a directory by type, uploads synchronously and builds the remote URL, and it delivers
 * results on the main thread. The listener is reached only through the weak reference in
 * SafeStateChangeListener, and each upload's subscription goes into mRequestHolder.
 */
package com.evnotec.xiaomaiquan.base.qcloud;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.idonans.lang.DisposableHolder;
import com.idonans.lang.thread.Threads;
import com.idonans.lang.util.ContextUtil;
import com.idonans.lang.util.FileUtil;
import com.evnotec.xiaomaiquan.common.api.CommonHttpApi;
import com.evnotec.xiaomaiquan.common.entity.format.UploadFileSign;
import com.evnotec.xiaomaiquan.utils.UploadUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * 上传工具类
 *
 */
public class UploadController {

    /**
     * Receives, through set, the subscription of every upload started by this instance.
     */
    private final DisposableHolder mRequestHolder = new DisposableHolder();

    /**
     * 上传图片
     */
    public static final int TYPE_IMAGE = 1;

    /**
     * 上传视频
     */
    public static final int TYPE_VIDEO = 2;

    /**
     * 上传语音
     */
    public static final int TYPE_VOICE = 3;

    /**
     * 上传其他图片
     */
    public static final int TYPE_OTHER_IMAGE = 4;


    /**
     * Callbacks from startUpload arrive on the main thread, except the immediate empty-path
     * failure and the http pass-through, which run on the caller's thread.
     */
    public interface StateChangeListener {

        /**
         * 上传完成
         *
         * @param localPath 本地路径
         * @param remoteUrl 远程连接地址
         */
        void onUploadFinish(String localPath, String remoteUrl);

        /**
         * 上传进度
         *
         * @param localPath   本地文件地址
         * @param currentSize 当前进度
         * @param totalSize   总进度
         */
        void onProgress(String localPath, long currentSize, long totalSize);

        /**
         * 上传失败
         *
         * @param error 异常
         */
        void onUploadFail(Throwable error);
    }


    /**
     * 是否是http 类型地址
     *
     * @param fullUrl 链接地址
     * @return boolean
     */
    private boolean isHttpUrl(String fullUrl) {
        return fullUrl.startsWith("http://") || fullUrl.startsWith("https://");
    }

    /**
     * 开始上传
     *
     * @param localPath 本地资源连接
     * @param listener  变化监听
     * @param type      类型
     */
    public void startUpload(String localPath, final StateChangeListener listener, final int type) {
        // Only a weak reference to the caller's listener is kept, so a listener that has been
        // garbage-collected receives nothing.
        final StateChangeListener safeStateChangeListener = new SafeStateChangeListener(listener);

        if (localPath != null) {
            localPath = localPath.trim();
        }
        // Because the path is trimmed first, a null, empty or all-space path fails here at once
        // and never reaches the upload chain.
        if (TextUtils.isEmpty(localPath)) {
            // 本地资源为空
            IllegalArgumentException e = new IllegalArgumentException("full url is empty");
            Timber.e(e);
            safeStateChangeListener.onUploadFail(e);
            return;
        }

        // An address already on the web counts as uploaded: the local and remote values are the
        // same and no request is made.
        if (isHttpUrl(localPath)) {
            // is http
            safeStateChangeListener.onUploadFinish(localPath, localPath);
            return;
        }
        final String localPath_final = localPath;

        // Everything inside map runs on an io thread, and any exception thrown there ends the
        // chain in the error consumer below.
        mRequestHolder.set(Single.just(localPath).map(new Function<String, String>() {
            @Override
            public String apply(@NonNull String s) throws Exception {
                String fileExtension = FileUtil.getFileExtensionFromUrl(s);

                // A path without an extension is rejected, because the remote filename is built
                // from the extension.
                if (TextUtils.isEmpty(fileExtension)) {
                    throw new IllegalArgumentException("startUpload fail to get fileExtension from localPath " + s);
                }
                String unionFilename = UploadUtil.createUnionFilename(fileExtension);

                // Blocks the io thread until the credential request emits, and rethrows out of map
                // if that request fails.
                UploadFileSign tencentUploadFileSign = CommonHttpApi.getUploadFileSign().blockingFirst();

                OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(tencentUploadFileSign.accessKeyId, tencentUploadFileSign.accessKeySecret, tencentUploadFileSign.securityToken);
                OSS oss = new OSSClient(ContextUtil.getContext(), tencentUploadFileSign.endpoint, credentialProvider);
                String unionFilePath = null;
                // Only video, voice and image select ugc directories, while TYPE_OTHER_IMAGE and
                // any other value fall through to other.images. For example, a directory value d/
                // and a filename value x give the object key d/x.
                if (type == TYPE_VIDEO) {
                    unionFilePath = tencentUploadFileSign.fileDirs.ugc.video + unionFilename;
                } else if (type == TYPE_VOICE) {
                    unionFilePath = tencentUploadFileSign.fileDirs.ugc.audio + unionFilename;
                } else if (type == TYPE_IMAGE) {
                    unionFilePath = tencentUploadFileSign.fileDirs.ugc.images + unionFilename;
                } else {
                    unionFilePath = tencentUploadFileSign.fileDirs.other.images + unionFilename;
                }

                PutObjectRequest request = new PutObjectRequest(tencentUploadFileSign.bucketName, unionFilePath, s);
                // 显示上传进度
                request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {
                        // Each progress event is posted to the UI thread with the trimmed local
                        // path and the current and total sizes.
                        Threads.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                if (safeStateChangeListener != null) {
                                    safeStateChangeListener.onProgress(localPath_final, l, l1);
                                }
                            }
                        });
                    }
                });

                // Joins the CDN host and the object key with a slash: host h and key d/x give
                // h/d/x.
                String remoteUrl = tencentUploadFileSign.cdnHost + "/" + unionFilePath;
                Timber.v("startUpload start upload type %s, %s -> %s", type, s, remoteUrl);

                // putObject is the blocking call of the OSS client, so reaching the return below
                // means the upload succeeded, and a failure throws into the error path.
                oss.putObject(request);

                Timber.v("startUpload upload image onSuccess type %s, %s -> %s", type, s, remoteUrl);
                return remoteUrl;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(@NonNull String s2) throws Exception {
                if (safeStateChangeListener != null) {
                    safeStateChangeListener.onUploadFinish(localPath_final, s2);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                if (safeStateChangeListener != null) {
                    safeStateChangeListener.onUploadFail(throwable);
                }
            }
        }));
    }


    /**
     * Non-static inner class that forwards each callback only while the wrapped listener is still
     * reachable.
     */
    private class SafeStateChangeListener implements StateChangeListener {

        private final WeakReference<StateChangeListener> mListenerRef;

        private SafeStateChangeListener(StateChangeListener listener) {
            mListenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onUploadFinish(String localPath, String remoteUrl) {
            StateChangeListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onUploadFinish(localPath, remoteUrl);
            }
        }


        @Override
        public void onProgress(String localPath, long currentSize, long totalSize) {
            StateChangeListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onProgress(localPath, currentSize, totalSize);
            }
        }


        @Override
        public void onUploadFail(Throwable e) {
            StateChangeListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onUploadFail(e);
            }
        }
    }
}

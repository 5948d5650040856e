/*
 * Downloads an APK and hands it to VersionUpdateController for installation. start first checks
 * the URL, the network and the free space. It then passes DownloadAPI's response through a map
 * step on a new thread, which buffers the body and writes it to the APK cache directory under the
 * given name plus .apk. The resulting File is delivered on the main thread to the install call.
 * Progress goes to the listener passed to the constructor, and failures end in a toast.
 */
package com.evnotec.xiaomaiquan.versionupdate;

import android.text.TextUtils;

import com.aliyun.common.utils.CommonUtil;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.common.FileDirManager;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.net.download.DownloadAPI;
import com.evnotec.xiaomaiquan.net.download.DownloadProgressListener;
import com.evnotec.xiaomaiquan.utils.FileIOUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.Response;

public class ApkDownloadTask {
    private static final String TAG = "VERSION_UPDATE";
    private String mUrl;
    private String mFileName;
    private DownloadProgressListener mListener;

    public ApkDownloadTask(String url, String fileName, DownloadProgressListener listener) {
        mUrl = url;
        mFileName = fileName;
        mListener = listener;
    }

    /**
     * An empty or null URL makes start a no-op. The network and space checks each show a toast and
     * return before any request is made.
     */
    public void start() {
        if (!TextUtils.isEmpty(mUrl)){
            if (!CommonUtil.hasNetwork(KQApplication.getApp())) {
                ToastUtils.showShortToast("网络不给力");
                return;
            }
            // The download is refused when CommonUtil.SDFreeSize reports less than 100000000.
            if (CommonUtil.SDFreeSize()<100000000) {
                ToastUtils.showShortToast("剩余磁盘空间不足",0);
                return;
            }
            new DownloadAPI(mListener).download(mUrl)
                    .map(new Function<Response,File>() {
                        @Override
                        public File apply(Response response) throws Exception {
                            // The whole body is read into one byte array before anything is
                            // written, so the full APK size is held in memory at once.
                            byte[] bytes = response.body().bytes();
                            KQLog.d(TAG, String.format("download apk size: %s", String.valueOf(bytes.length)));
                            String apkCacheDir = FileDirManager.getInstance().getApkCacheDir();
                            // The same name always maps to the same file; for example, the name
                            // abc gives abc.apk inside the APK cache directory.
                            File apkFile = new File(apkCacheDir,mFileName+".apk");
                            FileIOUtils.writeFileFromBytesByChannel(apkFile, bytes, true);
                            if(apkFile.exists()) {
                                KQLog.d(TAG, String.format("apk file: %s , size is: %s",
                                        apkFile.getAbsoluteFile(), apkFile.length()));
                                return apkFile;
                            } else {
                                // RxJava 2 does not let map emit null, so this path reaches
                                // onError and its toast rather than _onNext.
                                return null;
                            }
                        }
                    })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestListener<File>() {

                        @Override
                        protected void _onNext(File file) {
                            KQLog.d(TAG, "apk_file:"+file);
                            if(file != null) {
                                VersionUpdateController.getInstance().install(file);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Shows the failure toast first, then lets RequestListener's own error
                            // handling run.
                            ToastUtils.showShortToast("下载失败");
                            super.onError(t);
                        }

                        @Override
                        public void onComplete() {
                            KQLog.d(TAG, "onComplete");
                            super.onComplete();
                        }
                    });

        }
    }

}

/*
 * Downloads a music file by URL into the music cache directory, names it by the MD5 of the URL
 * plus ".mp3", and reports the local path through MusicDownloadCallback. A cached file or a URL
 * not starting with "http" is answered at once, without a download. Otherwise a loading dialog is
 * shown while network and free space are checked. The body is then read and written on a new
 * thread and the result delivered on the main thread, where the dialog is dismissed on completion
 * or on error.
 */
package com.evnotec.xiaomaiquan.net.download;

import android.content.Context;

import com.aliyun.common.utils.CommonUtil;
import com.evnotec.xiaomaiquan.common.FileDirManager;
import com.evnotec.xiaomaiquan.moudle.publish.listener.MusicDownloadCallback;
import com.evnotec.xiaomaiquan.net.RequestListener;
import com.evnotec.xiaomaiquan.utils.FileIOUtils;
import com.evnotec.xiaomaiquan.utils.KQLog;
import com.evnotec.xiaomaiquan.utils.ToastUtils;
import com.evnotec.xiaomaiquan.utils.file.MD5Utils;
import com.evnotec.xiaomaiquan.widget.dialog.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.Response;

public class DownLoadManager {
    private static final String TAG = DownLoadManager.class.getSimpleName();
    /**
     * Each download creates a new DownloadAPI and stores it here.
     */
    private DownloadAPI downloadAPI;
    private final Context mContext;


    public DownLoadManager(Context context) {
        mContext = context;
    }

    public void downloadMusic(String url, MusicDownloadCallback callback) {
        // When isLocalMusic returns true it has already called the callback, so nothing more is
        // done.
        if (isLocalMusic(url, callback)) {
            return;
        }
        LoadingDialog dialog = new LoadingDialog(mContext);
        dialog.show();
        if (!CommonUtil.hasNetwork(mContext)) {
            ToastUtils.showShortToast("网络不给力");
            dialog.dismiss();
            return;
        }

        // The download is refused when SDFreeSize reports less than 10000000.
        if (CommonUtil.SDFreeSize() < 10000000) {
            ToastUtils.showShortToast("剩余磁盘空间不足", 0);
            dialog.dismiss();
            return;
        }

        downloadAPI = new DownloadAPI(null);
        downloadAPI
                .download(url)
                .map(new Function<Response, String>() {
                    @Override
                    public String apply(Response response) throws Exception {
                        // The whole body is loaded into memory before it is written, so memory use
                        // grows with the file size.
                        byte[] bytes = response.body().bytes();
                        KQLog.d(TAG, String.format("base origin data size  %s ", String.valueOf(bytes.length)));
                        String musicCacheDir = FileDirManager.getInstance().getMusicCacheDir();
                        // Naming the file by the URL's MD5 gives the same path isLocalMusic
                        // checks, so a later call for this URL finds the cached file.
                        String md5Name = MD5Utils.md5(url);
                        File file = new File(musicCacheDir, md5Name + ".mp3");
                        FileIOUtils.writeFileFromBytesByChannel(file, bytes, true);
                        // Existence is checked after writing; a missing file becomes an error that
                        // reaches onError.
                        if (!file.exists()) {
                            throw new Exception("save file error!");
                        } else {
                            KQLog.d(TAG, String.format("unzip file: %s , size is: %s", file.getAbsoluteFile(), file.length()));
                            String absolutePath = file.getAbsoluteFile().getPath();
                            return absolutePath;
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestListener<String>() {
                    @Override
                    protected void _onNext(String musicPath) {
                        KQLog.d(TAG, "music_loca_path=" + musicPath);
                        if (callback != null) {
                            callback.onFinish(musicPath);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On error the dialog is dismissed first, then the toast is shown and the
                        // callback notified.
                        dialog.dismiss();
                        ToastUtils.showShortToast("加载失败");
                        if (callback != null)
                            callback.onError(t);
                        super.onError(t);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // On success the dialog closes only after _onNext has delivered the path.
                        dialog.dismiss();
                    }
                });


    }

    /**
     * 先判断是否有缓存
     */
    private boolean isLocalMusic(String url, MusicDownloadCallback callback) {
        String musicCacheDir = FileDirManager.getInstance().getMusicCacheDir();
        // Built the same way as the download target, from the cache directory, the MD5 of the URL
        // and ".mp3".
        String path = musicCacheDir + "/" + MD5Utils.md5(url) + ".mp3";
        try {
            File file = new File(path);
            // Returns true for an existing cached file, handing back its absolute path, and also
            // for any URL not starting with "http", which is handed back unchanged. For example,
            // "/sdcard/a.mp3" with no cache entry goes straight to onFinish.
            if (!file.exists() && url.startsWith("http")) {
                return false;
            } else {
                callback.onFinish(file.exists() ? file.getAbsoluteFile().getPath() : url);
                return true;
            }
        } catch (Exception e) {
            // Any exception here, for example from a null url or a null callback, counts as not
            // cached, so downloadMusic goes on to download.
            return false;
        }
    }
}

/*
 * Turns one image post into a video, uploads it and reports every stage to its listener. start()
 * downloads each image URL in the background, and the results come back on the main thread, where
 * they are counted. Once every image is accounted for and at least two have downloaded, convert()
 * builds a project of 3-second image clips and composes a 720x1280 H.264 file. The compose
 * callback deletes the downloaded images and starts the upload. The upload callback then reports
 * the result and calls onUpdateServer, which the listener uses to move on.
 */
package com.evnotec.xiaomaiquan.moudle.xmqdataconverter;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.qupai.editor.impl.AliyunEditorFactory;
import com.aliyun.qupai.import_core.AliyunIImport;
import com.aliyun.qupai.import_core.AliyunImportCreator;
import com.aliyun.svideo.sdk.external.struct.common.AliyunImageClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.bumptech.glide.Glide;
import com.evnotec.xiaomaiquan.KQApplication;
import com.evnotec.xiaomaiquan.base.qcloud.UploadController;
import com.evnotec.xiaomaiquan.utils.KQLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class HandleImageUgcTask implements ITask {

    private String TAG = "DevDebug";
    private IHandleImageUgcListener mCallback;
    private ImageUgcData mUgc;
    /**
     * Downloaded paths in arrival order, used only to delete the files afterwards.
     */
    private ArrayList<String> mImagePaths;
    /**
     * One slot per image URL, filled at that URL's position; the slot stays null for an empty URL
     * or a failed download.
     */
    private String[] mOrderedPaths;

    /**
     * After each download result, the sum of these two counters is compared with the image count;
     * reaching that count ends the download stage.
     */
    private int downloadedCount;
    private int failedCount;
    private AliyunIEditor mAliyunIEditor;
    private AliyunVideoParam mVideoParam;
    private Uri mUri;
    private String mVideoPath;

    /**
     * Callbacks arrive in stage order: downloads, then conversion progress and result, then upload
     * progress and result, then the server report. A failure at any stage stops the chain.
     */
    interface IHandleImageUgcListener {
        void onImageDownloaded(int downloadedCount, int failedCount, int totalCount);
        void onConvertFinished(int errorCode);
        void onConvertProgress(int progress);
        void onUploadProgress(int progress);
        void onVideoUploaded(int errorCode);
        void onUpdateServer(ImageUgcData ugc, int errorCode);
    }

    public HandleImageUgcTask(@NotNull IHandleImageUgcListener listener, ImageUgcData ugc) {
        mCallback = listener;
        mUgc = ugc;
        mImagePaths = new ArrayList<>();

        // Built once per task and passed to both the importer and compose, so the project and the
        // output share one format.
        mVideoParam = new AliyunVideoParam.Builder()
                .frameRate(30) //视频的帧率，即fps
                .gop(25) //关键帧的间距
                .crf(0) //硬件编码器的质量参数
                .bitrate(0) //码率
                .videoQuality(VideoQuality.HD) //视频质量
                .scaleMode(VideoDisplayMode.FILL) //缩放的模式
                .outputWidth(720) //输出视频的宽
                .outputHeight(1280) //输出视频的高
                .videoCodec(VideoCodecs.H264_HARDWARE) //使用h.264硬件编码
                .build();
    }

    @Override
    public void start() {
        // Each URL starts its own download. Each path is stored at its image's position, so clip
        // order follows the order of images.
        mOrderedPaths = new String[mUgc.images.size()];
        int position = 0;
        for (String url:mUgc.images) {
            final int index = position++;
            if (!TextUtils.isEmpty(url)) {
                // A download that throws counts as failed, as one that gives no file does.
                final Consumer<File> onDownloaded = new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        if (file != null && file.exists()) {
                            KQLog.d("DevDebug", "图片下载成功，文件:" + file.getPath());
                            mImagePaths.add(file.getPath());
                            mOrderedPaths[index] = file.getPath();
                            downloadedCount++;
                            mCallback.onImageDownloaded(downloadedCount, failedCount, mUgc.images.size());
                        } else {
                            KQLog.d("DevDebug", "图片下载失败");
                            failedCount++;
                            mCallback.onImageDownloaded(downloadedCount, failedCount, mUgc.images.size());
                        }
                        // Conversion starts only when the last result is in and more than one
                        // image downloaded. For example, with 5 URLs, 4 downloaded and 1 failed
                        // gives 4 + 1 = 5 and 4 > 1, so the video has 4 clips in URL order. With
                        // only 1 image downloaded, nothing further happens.
                        if (failedCount + downloadedCount == mUgc.images.size() && downloadedCount > 1) {
                            convert(orderedPaths());
                        }
                    }
                };
                Observable.just(url)
                        .map(new Function<String, File>() {
                            @Override
                            public File apply(String s) throws Exception {
                                // Glide's get() blocks until the file is ready, which is why this
                                // map runs on the io scheduler and the result is observed on the
                                // main thread.
                                File file = Glide.with(KQApplication.getApp())
                                        .load(s)
                                        .downloadOnly(720, 1080)
                                        .get();
                                KQLog.d("DevDebug", "开始下载图片:" + s);
                                return file;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(onDownloaded, throwable -> onDownloaded.accept(null));
            } else {
                // An empty URL counts as failed at once, without a download.
                KQLog.d("DevDebug", "图片地址为空 ugcid:" + mUgc.ugc_id);
                failedCount++;
                mCallback.onImageDownloaded(downloadedCount, failedCount, mUgc.images.size());
            }
        }
    }

    private void convert(ArrayList<String> imagePaths) {
        AliyunIImport importInstance = AliyunImportCreator.getImportInstance(KQApplication.getApp());
        importInstance.setVideoParam(mVideoParam);
        // 每张图片作为一个3秒的片段
        for (String path : imagePaths) {
            // Clip lengths add up, so 4 images give a 12-second video.
            importInstance.addMediaClip(new AliyunImageClip.Builder().source(path).duration(3000L).build());
        }
        // The importer writes a project file and is released; the editor is then opened from that
        // file's URI.
        String projectPath = importInstance.generateProjectConfigure();
        importInstance.release();
        mUri = Uri.fromFile(new File(projectPath));
        // 创建编辑器对象
        mAliyunIEditor = AliyunEditorFactory.creatAliyunEditor(mUri, null);
        int mInitResult = mAliyunIEditor.init(null, KQApplication.getApp());
        // A nonzero init code is reported as the conversion result and the downloaded images are
        // removed; no compose or upload follows.
        if (mInitResult != 0) {
            KQLog.d(TAG, "编辑器初始化失败 errorCode:" + mInitResult);
            mCallback.onConvertFinished(mInitResult);
            for (String path:mImagePaths) {
                deleteFile(path);
            }
            return;
        }
        String mediaStoragePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
        // The millisecond timestamp keeps output names distinct between tasks.
        mVideoPath = mediaStoragePath + File.separator + System.currentTimeMillis() + "-pic-compose.mp4";
        mAliyunIEditor.compose(mVideoParam, mVideoPath, composeCallBack);
    }

    /**
     * The downloaded images are removed on both error and completion, so each one is deleted once
     * compose ends.
     */
    private AliyunIComposeCallBack composeCallBack = new AliyunIComposeCallBack() {
        @Override
        public void onComposeError(int errorCode) {
            KQLog.d(TAG, "合成视频失败 errorCode:" + errorCode);
            mCallback.onConvertFinished(errorCode);
            for (String path:mImagePaths) {
                deleteFile(path);
            }
        }

        @Override
        public void onComposeProgress(int progress) {
            KQLog.d(TAG, "onComposeProgress:" + progress);
            mCallback.onConvertProgress(progress);
        }

        @Override
        public void onComposeCompleted() {
            KQLog.d(TAG, "合成视频成功 mVideoPath:" + mVideoPath);
            mCallback.onConvertFinished(0);
            for (String path:mImagePaths) {
                deleteFile(path);
            }
            UploadController controller = new UploadController();
            // The upload starts only after a successful compose, and its outcome arrives through
            // uploadCallback.
            controller.startUpload(mVideoPath, uploadCallback, 1);
        }
    };

    private UploadController.StateChangeListener uploadCallback = new UploadController.StateChangeListener() {
        @Override
        public void onUploadFinish(String result, String coverURL) {
            // Reports upload success and removes the file named by result. It then reports the
            // server step as successful directly, which lets the activity start the next item.
            mCallback.onVideoUploaded(0);
            deleteFile(result);
            mCallback.onUpdateServer(mUgc, 0);
        }

        @Override
        public void onProgress(String callbackArgs, long uploadedSize, long totalSize) {
            // The percentage is computed in long arithmetic before the cast: 512 of 2048 bytes
            // gives 51200 / 2048 = 25.
            KQLog.d(TAG, "onUploadProgress currentSize:" + uploadedSize + " totalSize:" + totalSize + " %" + (uploadedSize*100/totalSize));
            mCallback.onUploadProgress((int) (uploadedSize*100/totalSize));
        }

        @Override
        public void onUploadFail(Throwable e) {
            // -1 ends the chain, and onUpdateServer is not called for this item.
            mCallback.onVideoUploaded(-1);
        }

    };

    /**
     * Drops null slots while keeping URL order, so slots [a, null, c] give [a, c].
     */
    private ArrayList<String> orderedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (String path : mOrderedPaths) {
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Files that are already gone are skipped, and the result of delete is not checked.
     */
    private void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }


}

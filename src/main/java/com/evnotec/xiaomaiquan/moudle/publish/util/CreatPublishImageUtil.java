/*
 * Turns picked images into editor input and opens the video editor. HandleImageData runs on an
 * RxJava io thread and builds one MediaInfo per image; the main thread then pairs that list with
 * fixed settings from creatVideoEditParam and the music file and starts EditorVideoActivity.
 * Multi-frame GIFs, probed with NativeParser, become video clips with a parsed duration; other
 * images get IMAGE_DURATION. Any failure is only logged, and the editor is not opened.
 */
package com.evnotec.xiaomaiquan.moudle.publish.util;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.duanqu.transcode.NativeParser;
import com.evnotec.xiaomaiquan.common.imagepicker2.ImageData;
import com.evnotec.xiaomaiquan.moudle.publish.AliEditParamConfig;
import com.evnotec.xiaomaiquan.moudle.publish.bean.AlivcSvideoEditParam;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MediaInfo;
import com.evnotec.xiaomaiquan.moudle.publish.bean.MusicFileBean;
import com.evnotec.xiaomaiquan.moudle.publish.edit.EditorVideoActivity;
import com.evnotec.xiaomaiquan.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class CreatPublishImageUtil {

    /**
     * Duration given to each still image and to single-frame GIFs, in the same unit as
     * MediaInfo.duration.
     */
    private static final int IMAGE_DURATION = 3000;
    /**
     * 创建视频编辑参数
     */
    public static AlivcSvideoEditParam creatVideoEditParam(){
        // Apart from quality and codec, which are read from AliEditParamConfig's static fields at
        // each call, every setting is a fixed literal.
        return new AlivcSvideoEditParam.Build()
                .setRatio(2)
                .setResolutionMode(3)
                .setHasTailAnimation(false)
                .setCropMode(VideoDisplayMode.FILL)
                .setFrameRate(25)
                .setGop(250)
                .setBitrate(0)
                .setVideoQuality(AliEditParamConfig.mVideoQuality)
                .setVideoCodec(AliEditParamConfig.mVideoCodec)
                .build();
    }

    @SuppressLint("CheckResult")
    public static void transImageData(final Activity activity, List<ImageData.ImageInfo> imageInfoList, final MusicFileBean musicFileBean){

        // just rejects a null list at once, so imageInfoList must be non-null; an empty list still
        // opens the editor with no clips.
        Observable.just(imageInfoList)
                .map(new Function<List<ImageData.ImageInfo>, Object>() {
                    @Override
                    public Object apply(List<ImageData.ImageInfo> result) throws Exception {
                        return HandleImageData(result);
                    }
                })

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object result) throws Exception {
                        AlivcSvideoEditParam editParam = creatVideoEditParam();
                        // The casts here are sound because HandleImageData always returns an
                        // ArrayList of MediaInfo.
                        List<MediaInfo> infoList = (List<MediaInfo>) result;
                        EditorVideoActivity.startEditorActivity(activity, editParam, (ArrayList<MediaInfo>) infoList,musicFileBean,2);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Timber.e(throwable);
                    }
                });
    }

    @NotNull
    private static Object HandleImageData(List<ImageData.ImageInfo> imageInfoList) throws Exception {
        List<MediaInfo> infoList = new ArrayList<>();
        for (ImageData.ImageInfo imageInfo : imageInfoList) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.filePath = imageInfo.path;
            mediaInfo.addTime = imageInfo.addTime;
            mediaInfo.duration = 0;
            mediaInfo.mimeType = imageInfo.mimeType;
            mediaInfo.title = imageInfo.title;
            mediaInfo.thumbnailPath = imageInfo.path;
            mediaInfo.type = 1;
            mediaInfo.startTime = 0L;

            MediaInfo data = new MediaInfo();
            data.addTime = mediaInfo.addTime;
            data.mimeType =mediaInfo.mimeType;
            // Non-image entries keep the duration 0 set above, so a video/mp4 entry gets 0.
            if(mediaInfo.mimeType.startsWith("image")){
                // Case-sensitive suffix check: photo.gif and PHOTO.GIF are probed, but photo.Gif
                // falls to the still-image branch with IMAGE_DURATION.
                if(mediaInfo.filePath.endsWith("gif") || mediaInfo.filePath.endsWith("GIF")){
                    NativeParser parser = new NativeParser();
                    try {
                    parser.init(mediaInfo.filePath);
                    int frameCount = 0;
                    try{
                        frameCount = Integer.parseInt(parser.getValue(4));//nb_frames
                    }catch(Exception e){
                        ToastUtils.showShortToast("格式错误");
                        // A bare Exception leaves map, so the whole list is dropped and the error
                        // consumer only logs it.
                        throw new Exception();
                    }

                    // animated GIFs are treated as video clips
                    if(frameCount > 1){
                        data.mimeType = "video";
                        // Integer division truncates: a parser value of 2500999 gives 2500; a
                        // non-numeric value throws here, without the toast.
                        int totalDuration = Integer.parseInt(parser.getValue(3));
                        data.duration = totalDuration / 1000;
                    }else{
                        data.duration = IMAGE_DURATION;
                    }
                    } finally {
                        // Runs on every path, including a failed init or parse, so the native
                        // parser is freed before any exception propagates.
                        parser.release();
                        parser.dispose();
                    }
                }else{
                    data.duration = IMAGE_DURATION;
                }
            }else{
                data.duration = mediaInfo.duration;
            }
            data.filePath = mediaInfo.filePath;
            data.isSquare = mediaInfo.isSquare;
            data.thumbnailPath = mediaInfo.thumbnailPath;
            data.title = mediaInfo.title;
            data.type = mediaInfo.type;

            infoList.add(data);

        }
        return infoList;
    }

}

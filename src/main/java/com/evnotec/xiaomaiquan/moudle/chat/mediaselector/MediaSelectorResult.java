/*
 * Parcelable result passed back in an Intent, built as a flat record holding a type tag plus
 * separate image and video field groups. The two valueOf factories each set the tag and fill only
 * their own group, copying metadata from the picked bean and reading the file size from disk.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.evnotec.xiaomaiquan.moudle.chat.mediaselector;

import android.os.Parcel;
import android.os.Parcelable;

import com.evnotec.xiaomaiquan.moudle.publish.bean.PictureBean;
import com.evnotec.xiaomaiquan.moudle.publish.bean.PublishDataBean;

import java.io.File;

public class MediaSelectorResult implements Parcelable {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static final Creator<MediaSelectorResult> CREATOR = new Creator<MediaSelectorResult>() {
        @Override
        public MediaSelectorResult createFromParcel(Parcel in) {
            return new MediaSelectorResult(in);
        }

        @Override
        public MediaSelectorResult[] newArray(int size) {
            return new MediaSelectorResult[size];
        }
    };

    /**
     * 1:图片
     * 2:小视频
     */
    public int mediaSelectorType;

    // 图片视频选择返回
    public MediaSelectorResult() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; a field added in a different
     * position in either method shifts every later value.
     */
    protected MediaSelectorResult(Parcel in) {
        mediaSelectorType = in.readInt();
        imagePath = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        imageFileSize = in.readLong();
        videoPath = in.readString();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        videoThumb = in.readString();
        videoDuration = in.readLong();
        videoFileSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaSelectorType);
        dest.writeString(imagePath);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeLong(imageFileSize);
        dest.writeString(videoPath);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeString(videoThumb);
        dest.writeLong(videoDuration);
        dest.writeLong(videoFileSize);
    }

    /**
     * An instance made with the no-arg constructor has type 0, so both this check and
     * isVideoMediaType return false.
     */
    public boolean isImageMediaType() {
        return mediaSelectorType == MEDIA_TYPE_IMAGE;
    }

    public boolean isVideoMediaType() {
        return mediaSelectorType == MEDIA_TYPE_VIDEO;
    }

    public String imagePath;
    public int imageWidth;
    public int imageHeight;
    public long imageFileSize;

    public String videoPath;
    public int videoWidth;
    public int videoHeight;
    public String videoThumb; // 小视频缩略图
    public long videoDuration; // 时长
    public long videoFileSize; // 文件大小

    public static MediaSelectorResult valueOf(PictureBean object) {
        MediaSelectorResult result = new MediaSelectorResult();
        result.mediaSelectorType = MEDIA_TYPE_IMAGE;
        result.imagePath = object.path;
        result.imageWidth = object.width;
        result.imageHeight = object.height;
        // File.length returns 0 for a missing file instead of throwing, so an unreadable path
        // yields size 0; a null path throws NullPointerException from the File constructor.
        result.imageFileSize = new File(result.imagePath).length();
        return result;
    }

    public static MediaSelectorResult valueOf(PublishDataBean object) {
        MediaSelectorResult result = new MediaSelectorResult();
        result.mediaSelectorType = MEDIA_TYPE_VIDEO;
        result.videoPath = object.localVideoData.url;
        result.videoWidth = object.localVideoData.width;
        result.videoHeight = object.localVideoData.height;
        result.videoThumb = object.localVideoData.thumb;
        // The cast drops any fractional part toward zero.
        result.videoDuration = (long) object.localVideoData.duration;
        result.videoFileSize = new File(result.videoPath).length();
        return result;
    }

}

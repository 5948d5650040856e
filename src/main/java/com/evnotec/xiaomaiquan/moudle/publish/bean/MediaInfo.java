/*
 * A parcelable record of one picked image or video, moved between screens in a Parcel. The private
 * Parcel constructor must read the fields in exactly the order writeToParcel writes them, so a new
 * field has to be added at the same place in both.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked image or video handed to the editor; duration and startTime in ms.
 */
public class MediaInfo implements Parcelable {
    public String filePath;
    public String thumbnailPath;
    public String mimeType;
    public String title;
    public int duration;
    public int id;
    public long addTime;
    public boolean isSquare;
    public int type;
    public long startTime;

    public MediaInfo() {
    }

    private MediaInfo(Parcel in) {
        filePath = in.readString();
        thumbnailPath = in.readString();
        mimeType = in.readString();
        title = in.readString();
        duration = in.readInt();
        id = in.readInt();
        addTime = in.readLong();
        // The boolean is sent as one byte, 1 for true and 0 for false, matching the writeByte call
        // below.
        isSquare = in.readByte() != 0;
        type = in.readInt();
        startTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(thumbnailPath);
        dest.writeString(mimeType);
        dest.writeString(title);
        dest.writeInt(duration);
        dest.writeInt(id);
        dest.writeLong(addTime);
        dest.writeByte((byte) (isSquare ? 1 : 0));
        dest.writeInt(type);
        dest.writeLong(startTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field the Android Parcelable contract uses to rebuild single instances
     * and arrays from a Parcel.
     */
    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}

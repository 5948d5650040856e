package com.evnotec.xiaomaiquan.common.videopicker;

/**
 * Videos offered by a video picker (see VideoSelector, VideoPickerGridItemProvider).
 */
public class VideoData {

    public static class VideoInfo {
        public int id;
        public String path;
        public String title;
        public String mimeType;
        /**
         * milliseconds
         */
        public int duration;
        public long addTime;
        public String thumbnailPath;
    }
}

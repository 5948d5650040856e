/*
 * Collects the editor's output settings through the setters of the nested Build class.
 * generateVideoParam turns them into an AliyunVideoParam, taking the output width from the
 * resolution mode and deriving the height from the ratio. Build hands out the same instance it
 * fills, so setters called after build() still change that object. For ratio 3 the height comes
 * from the media passed to setMediaInfo, which is read from video metadata or image bounds at the
 * moment generateVideoParam runs, so setMediaInfo must be called before it.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

import timber.log.Timber;

/**
 * Output settings for the video editor. Resolution mode 0..3 = 360/480/540/720 px wide; ratio
 * 0 = 3:4, 1 = 1:1, 2 = 9:16, 3 = that of the first media (setMediaInfo).
 */
public class AlivcSvideoEditParam {

    private static final int[] RESOLUTION_WIDTHS = {360, 480, 540, 720};

    private int ratio;
    private int resolutionMode;
    private VideoDisplayMode cropMode;
    private int frameRate;
    private int gop;
    private int bitrate;
    private VideoQuality videoQuality;
    private VideoCodecs videoCodec;
    private boolean hasTailAnimation;
    private String entrance;
    private MediaInfo mediaInfo;

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public String getEntrance() {
        return entrance;
    }

    public boolean isHasTailAnimation() {
        return hasTailAnimation;
    }

    public AliyunVideoParam generateVideoParam() {
        // Out-of-range modes are clamped rather than rejected: -1 gives 360 and 9 gives 720.
        int width = RESOLUTION_WIDTHS[Math.max(0, Math.min(resolutionMode, RESOLUTION_WIDTHS.length - 1))];
        int height;
        // Integer division truncates: at width 540, ratio 0 gives 540*4/3 = 720 and ratio 2 gives
        // 540*16/9 = 960; any ratio other than 0, 1 or 3 also takes the 9:16 branch.
        switch (ratio) {
            case 0:
                height = width * 4 / 3;
                break;
            case 1:
                height = width;
                break;
            case 3:
                height = heightOfMedia(width);
                break;
            default:
                height = width * 16 / 9;
                break;
        }
        // The height is rounded down to an even number (721 becomes 720), so the frame size stays
        // even, as 4:2:0 video expects; the widths in the table are already even, and crf is fixed
        // at 0.
        return new AliyunVideoParam.Builder()
                .frameRate(frameRate)
                .gop(gop)
                .crf(0)
                .bitrate(bitrate)
                .videoQuality(videoQuality)
                .scaleMode(cropMode)
                .outputWidth(width)
                .outputHeight(height / 2 * 2)
                .videoCodec(videoCodec)
                .build();
    }

    /**
     * The height keeping the media's aspect at this width; 9:16 when it cannot be read.
     */
    private int heightOfMedia(int width) {
        int mediaWidth = 0;
        int mediaHeight = 0;
        // The media counts as a video or an image by its mimeType alone; a null or non-video mime
        // type takes the image path.
        if (mediaInfo != null && mediaInfo.filePath != null) {
            if (mediaInfo.mimeType != null && mediaInfo.mimeType.startsWith("video")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(mediaInfo.filePath);
                    // A missing key makes parseInt throw. The catch logs it, and at least one size
                    // then stays 0, so the 9:16 fallback below applies.
                    mediaWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    mediaHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    // With rotation 90 or 270 the frame is shown sideways, so width and height are
                    // swapped: a 1920x1080 clip stored with rotation 90 counts as 1080x1920.
                    if ("90".equals(rotation) || "270".equals(rotation)) {
                        int stored = mediaWidth;
                        mediaWidth = mediaHeight;
                        mediaHeight = stored;
                    }
                } catch (Throwable e) {
                    Timber.e(e);
                } finally {
                    // release has its own guard so that its failure cannot escape from this
                    // method.
                    try {
                        retriever.release();
                    } catch (Throwable e) {
                        Timber.e(e);
                    }
                }
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the size is read and no pixels are decoded; a file that cannot be decoded
                // leaves non-positive sizes, which the check below catches.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mediaInfo.filePath, options);
                mediaWidth = options.outWidth;
                mediaHeight = options.outHeight;
            }
        }
        if (mediaWidth <= 0 || mediaHeight <= 0) {
            return width * 16 / 9;
        }
        // The product is widened to long so that width * mediaHeight cannot overflow int; width
        // 720 with a 1080x1920 media gives 720*1920/1080 = 1280.
        return (int) ((long) width * mediaHeight / mediaWidth);
    }

    public static class Build {
        /**
         * Every setter writes into this one instance, and build() returns it as is.
         */
        private final AlivcSvideoEditParam mParam = new AlivcSvideoEditParam();

        public Build setRatio(int ratio) {
            mParam.ratio = ratio;
            return this;
        }

        public Build setResolutionMode(int resolutionMode) {
            mParam.resolutionMode = resolutionMode;
            return this;
        }

        public Build setCropMode(VideoDisplayMode cropMode) {
            mParam.cropMode = cropMode;
            return this;
        }

        public Build setFrameRate(int frameRate) {
            mParam.frameRate = frameRate;
            return this;
        }

        public Build setGop(int gop) {
            mParam.gop = gop;
            return this;
        }

        public Build setBitrate(int bitrate) {
            mParam.bitrate = bitrate;
            return this;
        }

        public Build setVideoQuality(VideoQuality videoQuality) {
            mParam.videoQuality = videoQuality;
            return this;
        }

        public Build setVideoCodec(VideoCodecs videoCodec) {
            mParam.videoCodec = videoCodec;
            return this;
        }

        public Build setHasTailAnimation(boolean hasTailAnimation) {
            mParam.hasTailAnimation = hasTailAnimation;
            return this;
        }

        public Build setEntrance(String entrance) {
            mParam.entrance = entrance;
            return this;
        }

        public AlivcSvideoEditParam build() {
            return mParam;
        }
    }
}

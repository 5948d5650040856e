// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
// A thumbnail is the clip's image file decoded, or the video frame MediaMetadataRetriever gives;
// when neither is available it is a plain black frame of the requested size. Results come on the
// main looper.
package com.aliyun.svideo.sdk.external.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.svideo.sdk.external.struct.common.StandInProject;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;

import java.io.IOException;

public class AliyunThumbnailFetcherFactory {

    private static final int ERROR_NO_PROJECT = -1;

    public static AliyunIThumbnailFetcher createThumbnailFetcher() {
        return new AliyunIThumbnailFetcher() {
            private final Handler mHandler = new Handler(Looper.getMainLooper());
            private StandInProject mProject;
            private int mWidth = 720;
            private int mHeight = 1280;

            @Override
            public int fromConfigJson(String configPath) {
                try {
                    mProject = StandInProject.read(configPath);
                    return 0;
                } catch (IOException e) {
                    mProject = null;
                    return ERROR_NO_PROJECT;
                }
            }

            @Override
            public int setParameters(int width, int height, CropMode cropMode, VideoDisplayMode displayMode, int cacheSize) {
                // In this stub, only the black fallback frame uses this size: decoded images and
                // video frames come back at their own size, and cropMode, displayMode and
                // cacheSize are ignored, where the SDK scales and crops thumbnails to these
                // parameters.
                mWidth = Math.max(1, width);
                mHeight = Math.max(1, height);
                return 0;
            }

            @Override
            public int requestThumbnailImage(long[] times, OnThumbnailCompletion callback) {
                StandInProject project = mProject;
                mHandler.post(() -> {
                    if (project == null || project.getClips().isEmpty()) {
                        callback.onError(ERROR_NO_PROJECT);
                        return;
                    }
                    for (long time : times) {
                        callback.onThumbnailReady(frame(project, time / 1000), time);
                    }
                });
                return 0;
            }

            @Override
            public void release() {
                mProject = null;
            }

            private Bitmap frame(StandInProject project, long timeMs) {
                int index = 0;
                while (index + 1 < project.getClips().size() && project.clipStartMs(index + 1) <= timeMs) {
                    index++;
                }
                String source = project.getClips().get(index).getSource();
                Bitmap bitmap = null;
                if (project.isImage(index)) {
                    bitmap = BitmapFactory.decodeFile(source);
                } else {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(source);
                        bitmap = retriever.getFrameAtTime((timeMs - project.clipStartMs(index)) * 1000);
                    } catch (RuntimeException ignored) {
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.BLACK);
                }
                return bitmap;
            }
        };
    }
}

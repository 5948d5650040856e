/*
 * Filter interface for picking videos: accept and canSelect each judge one VideoInfo.
 * SimpleVideoSelector returns true for both, so with it no video is filtered out or blocked.
 */
package com.evnotec.xiaomaiquan.common.videopicker;

import androidx.annotation.NonNull;

/**
 *  视频选择
 */
public interface VideoSelector {

    boolean accept(@NonNull VideoData.VideoInfo videoInfo);

    boolean canSelect(@NonNull VideoData.VideoInfo videoInfo);

    class SimpleVideoSelector implements VideoSelector{

        @Override
        public boolean accept(@NonNull VideoData.VideoInfo videoInfo) {
            return true;
        }

        @Override
        public boolean canSelect(@NonNull VideoData.VideoInfo videoInfo) {
            return true;
        }
    }
}

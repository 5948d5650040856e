// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.qupai.editor;

import android.content.Context;
import android.view.SurfaceView;

import com.aliyun.editor.EffectType;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.effect.EffectBean;
import com.aliyun.svideo.sdk.external.struct.effect.TransitionBase;

import java.util.Map;

/** Times are in microseconds. */
public interface AliyunIEditor {
    int init(SurfaceView surfaceView, Context context);

    AliyunISourcePartManager getSourcePartManager();

    void setDisplayMode(VideoDisplayMode mode);

    int setVolume(int volume);

    void setFillBackgroundColor(int color);

    int applyFilter(EffectBean filter);

    int applyMusic(EffectBean music);

    int removeMusic(EffectBean music);

    int applyMusicWeight(int id, int weight);

    int applyMusicMixWeight(int id, int weight);

    int getMusicLastApplyId();

    void resetEffect(EffectType type);

    int setTransition(Map<Integer, TransitionBase> transitions);

    void saveEffectToLocal();

    int play();

    int pause();

    int resume();

    int replay();

    int seek(long time);

    boolean isPlaying();

    boolean isPaused();

    long getCurrentPlayPosition();

    long getDuration();

    long getClipStartTime(int index);

    int getVideoWidth();

    int getVideoHeight();

    int compose(AliyunVideoParam param, String outputPath, AliyunIComposeCallBack callback);

    int cancelCompose();

    void onDestroy();
}

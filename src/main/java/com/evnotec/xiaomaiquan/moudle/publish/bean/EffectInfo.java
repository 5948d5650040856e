package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.util.List;

/**
 * One editor effect: a filter (type FILTER_EFFECT, path = filter dir), a music mix (AUDIO_MIX: id,
 * path, musicWeight, stream times in ms) or a transition set (addEffect of per-clip items).
 */
public class EffectInfo {
    public UIEditorPage type;
    public int id;
    public int mixId;
    public boolean isAudioMixBar;
    public int musicWeight;
    public long streamStartTime;
    public long streamEndTime;
    public int startTime;
    public int clipIndex;
    public int transitionType;
    public List<EffectInfo> addEffect;

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

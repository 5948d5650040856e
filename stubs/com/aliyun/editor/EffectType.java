// Plain stand-in for the Aliyun short-video SDK (a video editor/composer that can't be had here).
package com.aliyun.editor;

public enum EffectType {
    EFFECT_TYPE_MIX,
    EFFECT_TYPE_MV_AUDIO
}

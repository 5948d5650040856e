/*
 * Lists the editor page kinds and maps each one to its zero-based declaration position.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

/**
 * 编辑页页面类型，index 即枚举的位置
 */
public enum UIEditorPage{

    /**
     * 滤镜特效
     */
    FILTER_EFFECT,

    /**
     * 贴纸
     */
    OVERLAY,

    /**
     * 字幕
     */
    CAPTION,

    /**
     * 主题MV
     */
    MV,

    /**
     * 音轨
     */
    AUDIO_MIX,

    /**
     * 绘制
     */
    PAINT,

    /**
     * 时光轴
     */
    TIME,

    FONT;

    /**
     * Throws ArrayIndexOutOfBoundsException outside 0 to 7. For example, get(3) returns MV, and
     * reordering the constants changes every stored index.
     */
    public static UIEditorPage get(int index){
        return values()[index];
    }

    public int index(){
        return ordinal();
    }
}

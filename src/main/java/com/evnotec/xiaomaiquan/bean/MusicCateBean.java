/*
 * Holds one music category with a numeric id, a name and an icon string.
 */
package com.evnotec.xiaomaiquan.bean;

/**
 * 音乐种类
 */

public class MusicCateBean {

    /**
     * category_id : 1
     * category_name : 古风
     */

    public int category_id;
    public String category_name;
    public String icon;
}

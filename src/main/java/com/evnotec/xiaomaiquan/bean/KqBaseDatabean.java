/*
 * Serializable holder of base lookup data: string lists for genders, states and options, a map of
 * auth source types, music categories and a few numbers. Every field is public. message_maxinum
 * starts at 3, the other numbers start at 0, and the collections start at null until they are
 * assigned.
 */
package com.evnotec.xiaomaiquan.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 表示请求的基础数据
 **/

public class KqBaseDatabean implements Serializable{

    /**
     * 是否为非
     */
    public List<String> bool;
    /**
     * 性别
     */
    public List<String> gender;
    /**
     * 星座
     */
    public List<String> constellation;
    /**
     * 用户状态
     */
    public List<String> status;
    /**
     * 用户类型
     */
    public List<String> user_status;
    /**
     * 认证类型
     */
    public Map<String,String> auth_source_type;
    /**
     * ugc 背景
     */
    public List<String> ugc_bg;
    /**
     * 不发言类型
     */
    public List<String> not_speak_option;
    /**
     * 不发言类型数量
     */
    public int not_speak_option_length;
    /**
     * 个人信息分类
     */
    public List<String> intro_class;

    /**
     * 音乐分类
     */
    public List<MusicCateBean> music_cate;

    //时间差
    public int online_time_diff;

    public String sn;


    //限制本地群聊天消息最大条数
    public int message_maxinum = 3;

}

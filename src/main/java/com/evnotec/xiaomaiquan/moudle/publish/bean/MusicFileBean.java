/*
 * Serializable track record holding both a remote url and a local path, display fields and size.
 * Its category_id matches FindMusicBean.DataList's field, alongside is_favor and an open flag.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.io.Serializable;

public class MusicFileBean implements Serializable {


    public long m_id;
    public String title;
    public String displayName;//显示名称
    public long duration;//时长
    public String url;//网络地址
    public long size;//文件大小
    public String localurl;//本地路径
    public String icon;//专辑图标
    public String singer;//歌手
    public long category_id;
    public int is_favor;
    public boolean open;
}

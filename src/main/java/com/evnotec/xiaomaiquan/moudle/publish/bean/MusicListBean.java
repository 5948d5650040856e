/*
 * Wraps a bare MusicFileBean list, with no category fields.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.util.List;

public class MusicListBean {


    public List<MusicFileBean> music_list;
}

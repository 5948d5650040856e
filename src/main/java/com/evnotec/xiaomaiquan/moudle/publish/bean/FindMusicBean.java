/*
 * Groups music by category. Each DataList entry names a category and holds its MusicFileBean list.
 */
package com.evnotec.xiaomaiquan.moudle.publish.bean;

import java.util.List;

public class FindMusicBean {
    public List<DataList> data_list;

    public static class DataList{
       public String category_name;
       public long category_id;
       public List<MusicFileBean> music_list;
    }
}

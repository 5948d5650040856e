/*
 * Feedback category node that can nest child categories of the same type, with an ischeck
 * selection flag.
 */
package com.evnotec.xiaomaiquan.moudle.setting.bean;

import java.io.Serializable;
import java.util.List;

public class FeedBean implements Serializable {


    public int category_id;
    public String category_name;
    public int parent_id;

    public List<FeedBean> children;
    public boolean ischeck;
}

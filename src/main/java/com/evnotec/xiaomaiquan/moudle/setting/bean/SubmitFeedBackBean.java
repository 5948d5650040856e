/*
 * Collects one feedback submission: category id, text content, uid, phone number and a list of
 * local images.
 */
package com.evnotec.xiaomaiquan.moudle.setting.bean;

import com.evnotec.xiaomaiquan.moudle.publish.bean.LocalImageData;

import java.util.List;

public class SubmitFeedBackBean {
    public int category_id;
    public String content;
    public long uid;
    public String phone;
    public List<LocalImageData> pictures;
}

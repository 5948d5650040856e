/*
 * Wraps a list of feedback categories under the datalist field.
 */
package com.evnotec.xiaomaiquan.moudle.setting.bean;

import java.util.List;

public class FeedBackBean {

     public List<FeedBean> datalist;
}

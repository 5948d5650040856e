/*
 * Pairs an integer id with a saved feedback string.
 */
package com.evnotec.xiaomaiquan.moudle.setting.bean;

public class SaveFeedBackBean {
     public int id;
     public String saveFeed;
}

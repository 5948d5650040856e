/*
 * Holds a last message time and a count of sent messages as public fields.
 */
package com.evnotec.xiaomaiquan.bean;

/**
 * 计算评论的Bean
 */

public class CommentBean {
    public long last_msg_time;
    public int send_msg_num;
}

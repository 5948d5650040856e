/*
 * Plain holder for a message count and a last-message time, read and written through unchecked
 * getters and setters; both are zero until set.
 */
package com.evnotec.xiaomaiquan.moudle.meet.bean;

public class CommentResultBean {
    private int send_msg_num;
    private long last_msg_time;

    public int getSend_msg_num() {
        return send_msg_num;
    }

    public void setSend_msg_num(int send_msg_num) {
        this.send_msg_num = send_msg_num;
    }

    public long getLast_msg_time() {
        return last_msg_time;
    }

    public void setLast_msg_time(long last_msg_time) {
        this.last_msg_time = last_msg_time;
    }
}

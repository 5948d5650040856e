package com.evnotec.xiaomaiquan.bean;

/**
 * Item of the likes list; type 1002 is the header row, 1001 a like.
 */
public class UserLikeBean {

    private int type;

    public void setType(int type) {
        this.type = type;
    }
}

package com.evnotec.xiaomaiquan.bean;

/**
 * Item of the user tab list; type 1002 is the "add" row.
 */
public class UserDetailInterestBean {

    private int type;

    public int getType() {
        return type;
    }
}

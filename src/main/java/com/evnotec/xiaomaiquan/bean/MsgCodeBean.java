package com.evnotec.xiaomaiquan.bean;

/**
 * Kind of SMS code (see common.entity.format.SmsCode.type); also the data of codes 2002/2004: {"type":n}.
 */
public class MsgCodeBean {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

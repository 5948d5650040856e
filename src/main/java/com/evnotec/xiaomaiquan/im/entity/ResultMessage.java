/*
 * Carries a server reply status by copying the four fields of a ProtoMessages.Result into plain
 * public fields.
 */
package com.evnotec.xiaomaiquan.im.entity;

import com.evnotec.xiaomaiquan.im.impl.ProtoMessages;

public class ResultMessage {

    /**
     * 服务器异常code
     */
    public long code;
    
    public String msg;

    /**
     * 当前时间
     */
    public long nowTime;

    /**
     * 备注
     */
    public String data;

    /**
     * Copies code, msg, nowTime and data without conversion; res must not be null.
     */
    public static ResultMessage valueOf(ProtoMessages.Result res) {
        ResultMessage result = new ResultMessage();

        result.code = res.getCode();
        result.msg = res.getMsg();
        result.nowTime = res.getNowTime();
        result.data = res.getData();

        return result;
    }

    /**
     * Prints all four fields and wraps msg and data in single quotes, so an empty string is
     * visible as ''.
     */
    @Override
    public String toString() {
        return "ResultMessage{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", nowTime=" + nowTime +
                ", data='" + data + '\'' +
                '}';
    }
}

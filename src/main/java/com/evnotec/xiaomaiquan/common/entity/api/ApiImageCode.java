package com.evnotec.xiaomaiquan.common.entity.api;

/**
 * 发送手机验证码图片数据结构
 */
public class ApiImageCode {
    /**
     * 图片验证码
     */
    public String imgcode;
}

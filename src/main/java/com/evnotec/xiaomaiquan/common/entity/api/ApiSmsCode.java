package com.evnotec.xiaomaiquan.common.entity.api;

/**
 * 短信验证码数据结构
 */
public class ApiSmsCode {
    /**
     * 验证码类型 1：注册 2：登陆 3：找回密码 4：弹窗验证码 5：注销
     */
    public int type;
}

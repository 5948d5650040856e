/*
 * Three plain string fields, one per bound account, with no behaviour.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

/**
 * api 协议，用户绑定的授权方的名称
 */
public class ApiUserBind {
    public String wb_name;
    public String wx_name;
    public String qq_name;
}

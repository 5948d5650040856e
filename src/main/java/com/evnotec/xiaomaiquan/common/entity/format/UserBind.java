/*
 * Holds the display names of three linked social accounts and moves them between the API object,
 * UserInfoBean.UserBind and this class.
 */
package com.evnotec.xiaomaiquan.common.entity.format;

import com.evnotec.xiaomaiquan.bean.UserInfoBean;
import com.evnotec.xiaomaiquan.common.entity.api.ApiUserBind;

/**
 * 绑定信息格式化
 */
public class UserBind {
    public String wbName;//微博
    public String qqName; //QQ
    public String wxName; //微信

    /**
     * Copy factory: returns a new UserBind with the same three strings, so changing the copy's
     * fields leaves origin untouched.
     */
    public static UserBind valueOf(UserBind origin) {
        UserBind format = new UserBind();
        format.wbName = origin.wbName;
        format.qqName = origin.qqName;
        format.wxName = origin.wxName;

        return format;
    }

    public static UserBind valueOf(ApiUserBind apiUserBind) {
        UserBind format = new UserBind();
        format.wbName = apiUserBind.wb_name;
        format.qqName = apiUserBind.qq_name;
        format.wxName = apiUserBind.wx_name;

        return format;
    }

    public static UserBind valueOf(UserInfoBean.UserBind apiUserBind) {
        UserBind format = new UserBind();
        format.wbName = apiUserBind.getWb_name();
        format.qqName = apiUserBind.getQq_name();
        format.wxName = apiUserBind.getWx_name();

        return format;
    }

    /**
     * Writes the three names through the bean's setters, mirroring the bean-based valueOf.
     */
    public UserInfoBean.UserBind toUserBind() {
        UserInfoBean.UserBind ub = new UserInfoBean.UserBind();
        ub.setWb_name(wbName);
        ub.setQq_name(qqName);
        ub.setWx_name(wxName);

        return ub;
    }
}

/*
 * Carries one user binding record in the user_bind field.
 */
package com.evnotec.xiaomaiquan.moudle.setting.bean;

import com.evnotec.xiaomaiquan.bean.UserInfoBean;

public class OtherBindBean {

    public UserInfoBean.UserBind user_bind;
}

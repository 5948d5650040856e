/*
 * Carries a list of ApiUserInfo entries as its only field.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

import java.util.ArrayList;

/**
 * 用户列表协议包装类，parsed.data.user_list
 */
public class ApiUserListWrapper {
    public ArrayList<ApiUserInfo> user_list;
}

/*
 * Pairs one user's ApiUserInfo with that user's list of ApiUgcInfo posts.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

import java.util.List;

/**
 * 包装类，parsed.data
 */
public class ApiUserProfileObjectWrapper {
    public ApiUserInfo user_info;
    public List<ApiUgcInfo> ugc_list;
}

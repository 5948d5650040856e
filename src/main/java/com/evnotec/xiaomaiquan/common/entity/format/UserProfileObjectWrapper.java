/*
 * Builds a user's profile page data from the API wrapper: the user through UserInfo.valueOf and a
 * list of that user's posts through UgcInfo.valueOf.
 */
package com.evnotec.xiaomaiquan.common.entity.format;

import com.evnotec.xiaomaiquan.common.entity.api.ApiUgcInfo;
import com.evnotec.xiaomaiquan.common.entity.api.ApiUserProfileObjectWrapper;

import java.util.ArrayList;
import java.util.List;

public class UserProfileObjectWrapper {

    public UserInfo userInfo;// 用户资料
    public List<UgcInfo> ugcs;// 用户部分动态列表

    public static UserProfileObjectWrapper valueOf(ApiUserProfileObjectWrapper apiUserProfileObjectWrapper) {
        UserProfileObjectWrapper wrapper = new UserProfileObjectWrapper();

        if (apiUserProfileObjectWrapper.user_info != null) {
            wrapper.userInfo = UserInfo.valueOf(apiUserProfileObjectWrapper.user_info);
        }
        // ugcs stays null when no list is sent; null entries are skipped, so the list can end
        // shorter than the capacity reserved from ugc_list.size().
        if (apiUserProfileObjectWrapper.ugc_list != null) {
            wrapper.ugcs = new ArrayList<>(apiUserProfileObjectWrapper.ugc_list.size());
            for (ApiUgcInfo apiUgcInfo : apiUserProfileObjectWrapper.ugc_list) {
                if (apiUgcInfo == null) {
                    continue;
                }
                wrapper.ugcs.add(UgcInfo.valueOf(apiUgcInfo));
            }
        }
        return wrapper;
    }
}

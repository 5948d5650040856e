/*
 * Carries a list of ApiUgcInfo posts as its only public field.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

import java.util.List;

public class ApiUgcListWrapper {

    public List<ApiUgcInfo> ugc_list;
}

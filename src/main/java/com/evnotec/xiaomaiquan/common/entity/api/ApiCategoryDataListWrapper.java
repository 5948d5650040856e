/*
 * Carries a list of ApiCategory trees as its only field.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

import java.util.List;

/**
 * 接口数据结构包装类，用于访问 parsed.data.datalist
 */
public class ApiCategoryDataListWrapper {
    public List<ApiCategory> datalist;
}

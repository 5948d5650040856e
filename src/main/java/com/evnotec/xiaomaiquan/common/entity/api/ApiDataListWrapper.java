/*
 * Carries a plain list of strings as its only public field.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

import java.util.ArrayList;

/**
 * 接口数据结构包装类，用于访问 parsed.data.datalist
 */
public class ApiDataListWrapper {
    public ArrayList<String> datalist;
}

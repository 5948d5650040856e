/*
 * Category node whose children list nests further categories, forming a tree.
 */
package com.evnotec.xiaomaiquan.common.entity.api;

import java.util.List;

public class ApiCategory {
    public int category_id;
    public String category_name;
    public int parent_id;
    public List<ApiCategory> children;
}

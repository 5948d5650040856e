/*
 * Builds a category tree from the API tree by calling valueOf recursively on each child, so every
 * level is converted the same way.
 */
package com.evnotec.xiaomaiquan.common.entity.format;

import com.evnotec.xiaomaiquan.common.entity.api.ApiCategory;

import java.util.ArrayList;
import java.util.List;

public class Category {

    public int categoryId;
    public int parentId;
    public String categoryName;
    public List<Category> children;

    public static Category valueOf(ApiCategory apiCategory) {
        Category category = new Category();
        category.categoryId = apiCategory.category_id;
        category.parentId = apiCategory.parent_id;
        category.categoryName = apiCategory.category_name;
        // children stays null when the API list is null but becomes an empty list when the API
        // list is empty; null entries are dropped, so three children with one null yield two.
        if (apiCategory.children != null) {
            category.children = new ArrayList<>();
            for (ApiCategory child : apiCategory.children) {
                if (child == null) {
                    continue;
                }
                category.children.add(Category.valueOf(child));
            }
        }
        return category;
    }
}

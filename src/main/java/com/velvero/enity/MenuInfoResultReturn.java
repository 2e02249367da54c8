/*
 * One menu category: its name, its sort position and its dishes. sortNum is boxed and may be null,
 * so sorting by it must handle null.
 */
package com.velvero.enity;

import java.util.List;

/**
 * 菜单的一个分类
 */
public class MenuInfoResultReturn {
    private String categoryName;
    private Integer sortNum;
    private List<MenuInfoResult> menuInfoResultList;

    public String getCategoryName() {
        return categoryName;
    }

    public Integer getSortNum() {
        return sortNum;
    }

    public List<MenuInfoResult> getMenuInfoResultList() {
        return menuInfoResultList;
    }
}

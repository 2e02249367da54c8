/*
 * Holds the ordering progress for a dish pick: a category position, a dish position, and a map
 * from each MenuCategory to one MenuTag, so picking again in a category replaces its earlier tag.
 */
package com.velvero.manager.DishMenuManager;

import com.velvero.enity.menutag.MenuCategory;
import com.velvero.enity.menutag.MenuTag;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来记录用户在选择点餐的商品时选择的标签以及选择到第几个种类去了
 */

public class SelectedMenuLable {

    //选择到第几个种类去了
    private int CategoryIndex;

    //选择到了第几个菜品
    private int MenuIndex;

    //每个菜品选择的标签
    private Map<MenuCategory,MenuTag> MenuTags=new HashMap<>();

    public int getCategoryIndex() {
        return CategoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        CategoryIndex = categoryIndex;
    }

    public int getMenuIndex() {
        return MenuIndex;
    }

    public void setMenuIndex(int menuIndex) {
        MenuIndex = menuIndex;
    }

    /**
     * Returns the live map rather than a copy, so callers record tag choices by putting entries
     * into it.
     */
    public Map<MenuCategory, MenuTag> getMenuTags() {
        return MenuTags;
    }

    /**
     * Swaps in the given map object itself, so later changes the caller makes to that map show up
     * here.
     */
    public void setMenuTags(Map<MenuCategory, MenuTag> menuTags) {
        MenuTags = menuTags;
    }

    @Override
    public String toString() {
        return "SelectedMenuLable{" +
                "CategoryIndex=" + CategoryIndex +
                ", MenuIndex=" + MenuIndex +
                ", MenuTags=" + MenuTags +
                '}';
    }
}

/*
 * All option groups of one dish. The dish id mid is a String while MenuInfoResult.foodId is an
 * int, so matching the two needs a conversion.
 */
package com.velvero.enity.menutag;

import java.util.List;

/**
 * 一个菜品的规格标签, mid 为菜品id
 */
public class MenuLable {
    private String mid;
    private List<MenuCategory> menuCategoryList;

    public String getMid() {
        return mid;
    }

    public List<MenuCategory> getMenuCategoryList() {
        return menuCategoryList;
    }

    @Override
    public String toString() {
        return "MenuLable{" +
                "mid='" + mid + '\'' +
                ", menuCategoryList=" + menuCategoryList +
                '}';
    }
}

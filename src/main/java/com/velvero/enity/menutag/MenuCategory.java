/*
 * One group of options for a dish, such as spice level: a title, an int sort key and its tags.
 * toString nests each MenuTag's toString, so logging prints the whole group.
 */
package com.velvero.enity.menutag;

import java.util.List;

/**
 * 一组规格, 如 "辣度"
 */
public class MenuCategory {
    private String title;
    private int sort;
    private List<MenuTag> menuTagList;

    public String getTitle() {
        return title;
    }

    public int getSort() {
        return sort;
    }

    public List<MenuTag> getMenuTagList() {
        return menuTagList;
    }

    @Override
    public String toString() {
        return "MenuCategory{" +
                "title='" + title + '\'' +
                ", sort=" + sort +
                ", menuTagList=" + menuTagList +
                '}';
    }
}

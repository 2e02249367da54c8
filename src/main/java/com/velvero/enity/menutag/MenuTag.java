/*
 * One option inside a MenuCategory, such as mild. sort is its int ordering key, and the class has
 * no setters.
 */
package com.velvero.enity.menutag;

/**
 * 一个规格, 如 "微辣"
 */
public class MenuTag {
    private String title;
    private int sort;

    public String getTitle() {
        return title;
    }

    public int getSort() {
        return sort;
    }

    @Override
    public String toString() {
        return "MenuTag{" +
                "title='" + title + '\'' +
                ", sort=" + sort +
                '}';
    }
}

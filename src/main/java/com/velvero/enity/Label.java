package com.velvero.enity;

/**
 * 餐厅标签, 如 "新" "折"
 */
public class Label {
    private String name;

    public String getName() {
        return name;
    }
}

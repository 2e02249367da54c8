/*
 * Holds one order line's dish id, name, count and price, and has no accessors.
 */
package com.velvero.enity;

/**
 * 订单中的一项菜品
 */
public class OrderMenuInfo {
    private int foodId;
    private String foodName;
    private int count;
    private int price;
}

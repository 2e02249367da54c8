/*
 * Extends Meal with two read-only values: the price before discount and a discount description.
 */
package com.velvero.enity;

/**
 * 提交订单后返回的一项菜品: Meal 加上原价和折扣说明
 */
public class SubmitOrderRspMeal extends Meal {
    private int originalPrice;
    private String discountDes;

    public int getOriginalPrice() {
        return originalPrice;
    }

    public String getDiscountDes() {
        return discountDes;
    }
}

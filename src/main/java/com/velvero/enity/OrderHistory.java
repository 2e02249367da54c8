/*
 * Summary of a past order: its id, restaurant name, order time, current state, paid amount and an
 * optional list of Meal items. There is no no-argument constructor, so every instance starts with
 * at least the five scalar values.
 */
package com.velvero.enity;

import java.util.List;

public class OrderHistory {
    private String orderId;
    private String restName;
    private String orderTime;
    private int curState;
    private int payAmount;
    /**
     * This field has no access modifier, so classes in this package can reach it without the
     * getter.
     */
    List<Meal> meals;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRestName() {
        return restName;
    }

    public void setRestName(String restName) {
        this.restName = restName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public int getCurState() {
        return curState;
    }

    public void setCurState(int curState) {
        this.curState = curState;
    }

    public int getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public List<Meal> getMeals() {
        return meals;
    }

    public void setMeals(List<Meal> meals) {
        this.meals = meals;
    }

    /**
     * Leaves meals null, so callers reading getMeals must allow for null unless setMeals has been
     * called.
     */
    public OrderHistory(String orderId, String restName, String orderTime, int curState, int payAmount) {
        this.orderId = orderId;
        this.restName = restName;
        this.orderTime = orderTime;
        this.curState = curState;
        this.payAmount = payAmount;
    }

    /**
     * Same as the five-argument form, but it also keeps the given meals list by reference.
     */
    public OrderHistory(String orderId, String restName, String orderTime, int curState, int payAmount, List<Meal> meals) {
        this.orderId = orderId;
        this.restName = restName;
        this.orderTime = orderTime;
        this.curState = curState;
        this.payAmount = payAmount;
        this.meals = meals;
    }

    @Override
    public String toString() {
        // Prints the scalar fields and then the meals list. That list renders each Meal through
        // Meal.toString, or shows "null" when no list was set.
        return "OrderHistory{" +
                "orderId='" + orderId + '\'' +
                ", restName='" + restName + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", curState=" + curState +
                ", payAmount=" + payAmount +
                ", meals=" + meals +
                '}';
    }
}

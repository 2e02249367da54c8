/*
 * A placed order: its id, restaurant name, order time, current state, password, box, total beans
 * and a list of Meal items, plus a source id. The source id starts as "0" and only the
 * nine-argument constructor or setSourceId changes it.
 */
package com.velvero.enity;

import java.util.List;

public class Order {
    /**
     * The default "0" is kept by the no-argument and eight-argument constructors.
     */
    private String sourceId = "0";
    private String orderId;
    private String restName;
    private String orderTime;
    private int curState;
    private String password;
    private String box;
    private int sumBeans;
    /**
     * This field has no access modifier, so classes in this package can reach it without the
     * getter.
     */
    List<Meal> meals;

    public Order() {}

    /**
     * Sets every field except sourceId, which keeps its default "0".
     */
    public Order(String orderId, String restName, String orderTime, int curState, String password, String box, int sumBeans, List<Meal> meals) {
        this.orderId = orderId;
        this.restName = restName;
        this.orderTime = orderTime;
        this.curState = curState;
        this.password = password;
        this.box = box;
        this.sumBeans = sumBeans;
        this.meals = meals;
    }

    /**
     * Same as the eight-argument form, but it also overrides the source id.
     */
    public Order(String orderId, String restName, String orderTime, int curState, String password, String box, int sumBeans, List<Meal> meals, String sourceId) {
        this.orderId = orderId;
        this.restName = restName;
        this.orderTime = orderTime;
        this.curState = curState;
        this.password = password;
        this.box = box;
        this.sumBeans = sumBeans;
        this.meals = meals;
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBox() {
        return box;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public int getSumBeans() {
        return sumBeans;
    }

    public void setSumBeans(int sumBeans) {
        this.sumBeans = sumBeans;
    }

    public List<Meal> getMeals() {
        return meals;
    }

    public void setMeals(List<Meal> meals) {
        this.meals = meals;
    }

    @Override
    public String toString() {
        // Lists every field with sourceId last. The meals entry uses each Meal's own toString, so
        // it prints each discount followed by the parent's fields.
        return "Order{" +
                "orderId='" + orderId + '\'' +
                ", restName='" + restName + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", curState=" + curState +
                ", password='" + password + '\'' +
                ", box='" + box + '\'' +
                ", sumBeans=" + sumBeans +
                ", meals=" + meals +
                ", sourceId='" + sourceId + '\'' +
                '}';
    }
}

/*
 * Groups what an order submission returns: an int pay type, an int occupy fee, the OrderRsp, the
 * Tianbang, the User and the list of SubmitOrderRspMeal. It declares no constructor, so Java
 * supplies an implicit no-argument one, every field starts null or 0, and setters fill them in.
 */
package com.velvero.enity;

import java.util.List;

/**
 * 提交订单的返回结果
 */
public class SubmitOrderRsp2{

    private int payType;
    private int occupyFee;
    private OrderRsp orderRsp;
    private Tianbang tianbang;
    private User user;
    private List<SubmitOrderRspMeal> meals;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getOccupyFee() {
        return occupyFee;
    }

    public void setOccupyFee(int occupyFee) {
        this.occupyFee = occupyFee;
    }

    public OrderRsp getOrderRsp() {
        return orderRsp;
    }

    public void setOrderRsp(OrderRsp orderRsp) {
        this.orderRsp = orderRsp;
    }

    public Tianbang getTianbang() {
        return tianbang;
    }

    public void setTianbang(Tianbang tianbang) {
        this.tianbang = tianbang;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<SubmitOrderRspMeal> getMeals() {
        return meals;
    }

    public void setMeals(List<SubmitOrderRspMeal> meals) {
        this.meals = meals;
    }

    /**
     * Joins each part's own toString, so orderRsp and tianbang appear in their OrderRsp{...} and
     * Tianbang{...} forms, and any null part prints as null.
     */
    @Override
    public String toString() {
        return "SubmitOrderRsp2{" +
                "payType=" + payType +
                ", occupyFee=" + occupyFee +
                ", orderRsp=" + orderRsp +
                ", tianbang=" + tianbang +
                ", user=" + user +
                ", meals=" + meals +
                '}';
    }
}

/*
 * Request data for creating an order. It holds the user and account, the restaurant id and name,
 * takeaway and its fee, a bonus, a phone number, overtime penalty and incentive settings, and the
 * list of MealInfoEntity items. One constructor fills every field, another fills all but bonus,
 * and the third fills none. Every field also has a getter and setter. Per the field comments, the
 * two thresholds are in seconds while the fee and incentive rates are per minute, so comparing a
 * threshold with a rate period needs a factor of 60.
 */
package com.velvero.enity;

import java.util.List;

public class NewOrderReq{
    private int userId;
    private int accType;
    private String accName;
    private String restId;
    private String restName;
    private int takeAway;
    private int takeAwayFee;
    private int bonus;
    private String phone;
    private int overtimeThreshold; //超时阈值单位秒
    private int overtimeFeeRate; //按分钟收费罚金
    private int overtimeFeeLimit; //超时罚金上限
    private int incentiveFeeRate; //按分钟奖金
    private int incentiveTimeThreshold; //多久开始阈值单位秒
    /**
     * Holds the caller's list itself, so later changes to that list show up in this request.
     */
    private List<MealInfoEntity> meals;

    /**
     * Fills all fifteen fields in the order they are declared.
     */
    public NewOrderReq(int userId, int accType, String accName, String restId, String restName, int takeAway, int takeAwayFee, int bonus, String phone, int overtimeThreshold, int overtimeFeeRate, int overtimeFeeLimit, int incentiveFeeRate, int incentiveTimeThreshold, List<MealInfoEntity> meals) {
        this.userId = userId;
        this.accType = accType;
        this.accName = accName;
        this.restId = restId;
        this.restName = restName;
        this.takeAway = takeAway;
        this.takeAwayFee = takeAwayFee;
        this.bonus = bonus;
        this.phone = phone;
        this.overtimeThreshold = overtimeThreshold;
        this.overtimeFeeRate = overtimeFeeRate;
        this.overtimeFeeLimit = overtimeFeeLimit;
        this.incentiveFeeRate = incentiveFeeRate;
        this.incentiveTimeThreshold = incentiveTimeThreshold;
        this.meals = meals;
    }

    /**
     * Same as the full constructor except that bonus is not a parameter, so it stays at 0.
     */
    public NewOrderReq(int userId, int accType, String accName, String restId, String restName, int takeAway, int takeAwayFee, String phone, int overtimeThreshold, int overtimeFeeRate, int overtimeFeeLimit, int incentiveFeeRate, int incentiveTimeThreshold, List<MealInfoEntity> meals) {
        this.userId = userId;
        this.accType = accType;
        this.accName = accName;
        this.restId = restId;
        this.restName = restName;
        this.takeAway = takeAway;
        this.takeAwayFee = takeAwayFee;
        this.phone = phone;
        this.overtimeThreshold = overtimeThreshold;
        this.overtimeFeeRate = overtimeFeeRate;
        this.overtimeFeeLimit = overtimeFeeLimit;
        this.incentiveFeeRate = incentiveFeeRate;
        this.incentiveTimeThreshold = incentiveTimeThreshold;
        this.meals = meals;
    }

    /**
     * Leaves every int at 0 and every reference at null until the setters fill them.
     */
    public NewOrderReq() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAccType() {
        return accType;
    }

    public void setAccType(int accType) {
        this.accType = accType;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getRestId() {
        return restId;
    }

    public void setRestId(String restId) {
        this.restId = restId;
    }

    public String getRestName() {
        return restName;
    }

    public void setRestName(String restName) {
        this.restName = restName;
    }

    public int getTakeAway() {
        return takeAway;
    }

    public void setTakeAway(int takeAway) {
        this.takeAway = takeAway;
    }

    public int getTakeAwayFee() {
        return takeAwayFee;
    }

    public void setTakeAwayFee(int takeAwayFee) {
        this.takeAwayFee = takeAwayFee;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getOvertimeThreshold() {
        return overtimeThreshold;
    }

    public void setOvertimeThreshold(int overtimeThreshold) {
        this.overtimeThreshold = overtimeThreshold;
    }

    public int getOvertimeFeeRate() {
        return overtimeFeeRate;
    }

    public void setOvertimeFeeRate(int overtimeFeeRate) {
        this.overtimeFeeRate = overtimeFeeRate;
    }

    public int getOvertimeFeeLimit() {
        return overtimeFeeLimit;
    }

    public void setOvertimeFeeLimit(int overtimeFeeLimit) {
        this.overtimeFeeLimit = overtimeFeeLimit;
    }

    public int getIncentiveFeeRate() {
        return incentiveFeeRate;
    }

    public void setIncentiveFeeRate(int incentiveFeeRate) {
        this.incentiveFeeRate = incentiveFeeRate;
    }

    public int getIncentiveTimeThreshold() {
        return incentiveTimeThreshold;
    }

    public void setIncentiveTimeThreshold(int incentiveTimeThreshold) {
        this.incentiveTimeThreshold = incentiveTimeThreshold;
    }

    public List<MealInfoEntity> getMeals() {
        return meals;
    }

    /**
     * Stores the given reference as-is, without copying the list.
     */
    public void setMeals(List<MealInfoEntity> meals) {
        this.meals = meals;
    }
}

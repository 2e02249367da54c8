/*
 * A read-only view of one dish from the menu response: id, name, price in fen, type, cabinet
 * volume, a daily supply window given as two "HH:mm" strings, and flags. There are no setters, so
 * values come only from deserialization.
 */
package com.velvero.enity;

/**
 * 一个菜品; 价格单位: 分, 供应时间 "HH:mm"
 */
public class MenuInfoResult {
    private int foodId;
    private String foodName;
    private int price;
    private int foodType;
    private int volume;//占用餐柜的容量
    private String startSupplyTime;
    private String endSupplyTime;
    private String isQueHuo;//缺货 "1"
    private int isFavorties;
    /**
     * This is boxed, so it is null when the server omits it, and unboxing that null to int throws.
     */
    private Integer sortNum;

    public int getFoodId() {
        return foodId;
    }

    public String getFoodName() {
        return foodName;
    }

    public int getPrice() {
        return price;
    }

    public int getFoodType() {
        return foodType;
    }

    public int getVolume() {
        return volume;
    }

    public String getStartSupplyTime() {
        return startSupplyTime;
    }

    public String getEndSupplyTime() {
        return endSupplyTime;
    }

    public String getIsQueHuo() {
        return isQueHuo;
    }

    public int getIsFavorties() {
        return isFavorties;
    }

    public Integer getSortNum() {
        return sortNum;
    }
}

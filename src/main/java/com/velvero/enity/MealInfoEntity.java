/*
 * One line of a cart or an order: the meal, how many, its price in fen and the bonus it grants.
 * The no-argument constructor leaves every field at zero or null for setters or a deserializer.
 * The seven-argument constructor sets them all at once. orderId has no accessor and type has only
 * a setter, so both are read back only through toString.
 */
package com.velvero.enity;

/**
 * 一个菜品(购物车中的一项/订单中的一项), 价格单位: 分
 */
public class MealInfoEntity {
    private int id;
    private String orderId;
    private String name;
    /**
     * The price is in fen, so 1250 shows as 12.50 yuan.
     */
    private int price;
    private int mbonus;//赠送的天棒
    private int count;
    private int type;

    public MealInfoEntity() {
    }

    public MealInfoEntity(int id, String orderId, String name, int price, int mbonus, int count, int type) {
        this.id = id;
        this.orderId = orderId;
        this.name = name;
        this.price = price;
        this.mbonus = mbonus;
        this.count = count;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getMbonus() {
        return mbonus;
    }

    public void setMbonus(int mbonus) {
        this.mbonus = mbonus;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MealInfoEntity{" +
                "id=" + id +
                ", orderId='" + orderId + '\'' +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", mbonus=" + mbonus +
                ", count=" + count +
                ", type=" + type +
                '}';
    }
}

package com.velvero.enity;

/**
 * Adds an integer discount to MealInfoEntity. The eight-argument constructor passes the first
 * seven values to the parent and keeps the last one as the discount.
 */
public class Meal extends MealInfoEntity {
    private int discount;

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public Meal(int discount) {
        this.discount = discount;
    }

    public Meal() {
    }

    public Meal(int id, String orderId, String name, int price, int mbonus, int count, int type, int discount) {
        super(id, orderId, name, price, mbonus, count, type);
        this.discount = discount;
    }

    @Override
    public String toString() {
        // Prints the discount first and then appends the parent's toString output.
        return "Meal{" +
                "discount=" + discount +
                "} " + super.toString();
    }
}

/*
 * A coupon id paired with its worth. The no-argument constructor leaves the id at -1 and the worth
 * at 0, while the other constructor sets both.
 */
package com.velvero.enity;

public class CouponSimple {
    private int couponId = -1;
    private int couponWorth = 0;

    public CouponSimple(){
    }

    public CouponSimple(int couponId,int couponWorth){
        this.couponId = couponId;
        this.couponWorth = couponWorth;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public int getCouponWorth() {
        return couponWorth;
    }

    public void setCouponWorth(int couponWorth) {
        this.couponWorth = couponWorth;
    }
}

/*
 * Four integer amounts: the summed price after deduction, the summed price, a payment type and an
 * occupy fee. All four are set together by the only constructor and can then be changed one at a
 * time through the setters.
 */
package com.velvero.enity;

public class DeductionPrice {
    private int afterDeductionSumPrice;
    private int sumPrice;
    private int payType;
    private int occupyFee;

    public DeductionPrice(int afterDeductionSumPrice, int sumPrice, int payType, int occupyFee) {
        this.afterDeductionSumPrice = afterDeductionSumPrice;
        this.sumPrice = sumPrice;
        this.payType = payType;
        this.occupyFee = occupyFee;
    }

    public int getAfterDeductionSumPrice() {
        return afterDeductionSumPrice;
    }

    public void setAfterDeductionSumPrice(int afterDeductionSumPrice) {
        this.afterDeductionSumPrice = afterDeductionSumPrice;
    }

    public int getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(int sumPrice) {
        this.sumPrice = sumPrice;
    }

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

    @Override
    public String toString() {
        // For new DeductionPrice(80, 100, 2, 5) this returns
        // "DeductionPrice{afterDeductionSumPrice=80, sumPrice=100, payType=2, occupyFee=5}".
        return "DeductionPrice{" +
                "afterDeductionSumPrice=" + afterDeductionSumPrice +
                ", sumPrice=" + sumPrice +
                ", payType=" + payType +
                ", occupyFee=" + occupyFee +
                '}';
    }
}

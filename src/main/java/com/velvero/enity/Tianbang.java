/*
 * Holds four ints, worth, num, rate and oneTianBangWorth, with no arithmetic linking them here.
 * The no-argument constructor leaves all four at 0.
 */
package com.velvero.enity;

public class Tianbang {
    private int worth;
    private int num;
    private int rate;
    private int oneTianBangWorth;

    public Tianbang() {
    }

    public int getWorth() {
        return worth;
    }

    public void setWorth(int worth) {
        this.worth = worth;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getOneTianBangWorth() {
        return oneTianBangWorth;
    }

    public void setOneTianBangWorth(int oneTianBangWorth) {
        this.oneTianBangWorth = oneTianBangWorth;
    }

    /**
     * The argument order matches the fields, and all four are ints, so a swapped pair still
     * compiles.
     */
    public Tianbang(int worth, int num, int rate, int oneTianBangWorth) {
        this.worth = worth;
        this.num = num;
        this.rate = rate;
        this.oneTianBangWorth = oneTianBangWorth;
    }

    /**
     * After the no-argument constructor this prints Tianbang{worth=0, num=0, rate=0,
     * oneTianBangWorth=0}; SubmitOrderRsp2 embeds this text in its own toString.
     */
    @Override
    public String toString() {
        return "Tianbang{" +
                "worth=" + worth +
                ", num=" + num +
                ", rate=" + rate +
                ", oneTianBangWorth=" + oneTianBangWorth +
                '}';
    }
}

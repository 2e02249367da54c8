/*
 * Holds the data for one pre-payment order check: the user, the order, its total price, the
 * balance, the value of the user's 天棒, the chosen card ids and the restaurant. It is a plain bean,
 * filled either through its setters or through one of its constructors.
 */
package com.velvero.enity;

import java.util.List;

public class ValidateOrderReq {
    private int uid;//用户id 与用户绑定的id
    private String orderId;//订单id
    private int sumPrice; //总价
    private int balance; //余额
    private int currencyBean; //天棒的价值
    /**
     * Ids of the selected cards. The setter and the full constructor store the caller's list
     * reference, so later changes to that list show through here.
     */
    private List<Integer> cardid;  //卡券的标记
    private String rid;//餐厅id

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getSumPrice() {
        return sumPrice;
    }

    public void setSumPrice(int sumPrice) {
        this.sumPrice = sumPrice;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getCurrencyBean() {
        return currencyBean;
    }

    public void setCurrencyBean(int currencyBean) {
        this.currencyBean = currencyBean;
    }

    public List<Integer> getCardid() {
        return cardid;
    }

    public void setCardid(List<Integer> cardid) {
        this.cardid = cardid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public ValidateOrderReq(){
    }

    /**
     * Leaves cardid and rid null, so readers of those fields must handle null when this
     * constructor was used.
     */
    public ValidateOrderReq(int uid, String orderId, int sumPrice, int balance, int currencyBean) {
        this.uid = uid;
        this.orderId = orderId;
        this.sumPrice = sumPrice;
        this.balance = balance;
        this.currencyBean = currencyBean;
    }

    /**
     * Sets every field, including the card id list and the restaurant id.
     */
    public ValidateOrderReq(int uid, String orderId, int sumPrice, int balance, int currencyBean, List<Integer> cardid, String rid) {
        this.uid = uid;
        this.orderId = orderId;
        this.sumPrice = sumPrice;
        this.balance = balance;
        this.currencyBean = currencyBean;
        this.cardid = cardid;
        this.rid = rid;
    }
}

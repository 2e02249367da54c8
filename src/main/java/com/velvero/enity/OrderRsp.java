/*
 * Holds an order result: its id, an int sumPrice, an int takeoutFee and the list of OrderMenuInfo
 * lines, with accessors and a readable toString.
 */
package com.velvero.enity;

import java.util.List;

public class OrderRsp {
    private String orderId;
    private int sumPrice;
    private int takeoutFee;
    private List<OrderMenuInfo> orderMenuInfoList;
    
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
	public int getTakeoutFee() {
		return takeoutFee;
	}
	public void setTakeoutFee(int takeoutFee) {
		this.takeoutFee = takeoutFee;
	}
	public List<OrderMenuInfo> getOrderMenuInfoList() {
		return orderMenuInfoList;
	}
	public void setOrderMenuInfoList(List<OrderMenuInfo> orderMenuInfoList) {
		this.orderMenuInfoList = orderMenuInfoList;
	}
	public OrderRsp(){}
	public OrderRsp(String orderId, int sumPrice, int takeoutFee, List<OrderMenuInfo> orderMenuInfoList) {
		this.orderId = orderId;
		this.sumPrice = sumPrice;
		this.takeoutFee = takeoutFee;
		this.orderMenuInfoList = orderMenuInfoList;
	}
	/**
	 * Produces text such as OrderRsp{orderId='A1', sumPrice=1200, takeoutFee=300,
	 * orderMenuInfoList=[...]}. A null id prints as 'null' inside the quotes, and the list part
	 * uses the elements' own toString.
	 */
	@Override
	public String toString() {
		return "OrderRsp{" +
				"orderId='" + orderId + '\'' +
				", sumPrice=" + sumPrice +
				", takeoutFee=" + takeoutFee +
				", orderMenuInfoList=" + orderMenuInfoList +
				'}';
	}
}

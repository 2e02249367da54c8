/*
 * Carries one order's payment data as a mutable bean: identifiers, the user, an int balance and
 * tee, a Tianbang, the user's coupons, a raw goods list and two notification URLs. Field
 * initializers give a usable starting state, so even the no-argument constructor yields a zeroed
 * Tianbang, empty coupon and goods lists, type "pay" and empty URL strings. Each overloaded
 * constructor assigns a different subset of fields. Anything a constructor leaves out keeps its
 * initializer value or stays null, and the getters and setters then read and replace single
 * fields.
 */
package com.velvero.enity;

import java.util.ArrayList;
import java.util.List;

public class OrderId_Detail {
	/**
	 * 订单描述
	 */
	private String remark;
	
	/**
	 * Starts at 0 and changes only through setTee or an overload that takes it; the overload
	 * beginning with outOrderId and balance omits it.
	 */
	private int tee=0;

	/**
	 * 出箱时订单的id
	 */
	private String outOrderId;

	/**
	 * 订单id
	 */
	private String orderId;


	/**
	 * 余额支付总金额
	 */
	private int balance=0;

	/**
	 *	天邦信息
	 */
	private Tianbang tianBang=new Tianbang();

	/**
	 * 用户的优惠券
	 */
	private List<CouponSimple> couponSimples=new ArrayList<CouponSimple>();

	/**
	 * 用户id
	 */
	private int uid;

	/**
	 * 用户openid
	 */
	private String openId;

	/**
	 * 与订单相关联的token
	 */
	private String token;

	/**
	 *  订单类型
	 */
	private String type="pay";
	/**
	 * 商户单号
	 */
	private String transaction_id;


	/**
	 * 异步通知
	 */
	private String notifyUrl="";
	/**
	 * 同步通知
	 */
	private String returnUrl="";
	/**
	 * Starts at 0; only setState or the overload with the longest parameter list, which takes
	 * state last, changes it.
	 */
	private int state=0;

	/**
	 * Raw List, so the compiler checks no element type. A goods-taking constructor or setGoods
	 * replaces the empty ArrayList with whatever is passed, so passing null makes getGoods return
	 * null.
	 */
	private List goods=new ArrayList();

	/**
	 * 平台
	 */
	private int platForm;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}



	public int getPlatForm() {
		return platForm;
	}

	public void setPlatForm(int platForm) {
		this.platForm = platForm;
	}

	public int getTee() {
		return tee;
	}

	public void setTee(int tee) {
		this.tee = tee;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Relies on the field initializers alone: outOrderId, orderId, transaction_id, remark, openId
	 * and token stay null, while uid and platForm stay 0.
	 */
	public OrderId_Detail() {
	}

	/**
	 * Sets nine fields; orderId, transaction_id, remark, goods, platForm, both URLs and state keep
	 * their defaults. Starting with the int tee is what tells it apart from the overload that
	 * starts with outOrderId and then tee.
	 */
	public OrderId_Detail(int tee,String outOrderId, int balance, Tianbang tianBang, List<CouponSimple> couponSimples,int uid, String openId, String token, String type) {
		this.tee=tee;
		this.outOrderId = outOrderId;
		this.balance = balance;
		this.tianBang = tianBang;
		this.couponSimples = couponSimples;
		this.uid = uid;
		this.openId = openId;
		this.token = token;
		this.type = type;
	}


	/**
	 * Leaves couponSimples as the empty default and openId null. It is the only short overload
	 * that takes remark.
	 */
	public OrderId_Detail(String outOrderId, int tee, int balance, Tianbang tianBang,  int uid, String token, String type,String remark) {
		this.outOrderId = outOrderId;
		this.tee = tee;
		this.balance = balance;
		this.tianBang = tianBang;
		this.uid = uid;
		this.token = token;
		this.type = type;
		this.remark=remark;
	}

	/**
	 * The same as the first overload without tee, so tee stays 0.
	 */
	public OrderId_Detail(String outOrderId, int balance, Tianbang tianBang, List<CouponSimple> couponSimples, int uid, String openId, String token, String type) {
		this.outOrderId = outOrderId;
		this.balance = balance;
		this.tianBang = tianBang;
		this.couponSimples = couponSimples;
		this.uid = uid;
		this.openId = openId;
		this.token = token;
		this.type = type;
	}

	/**
	 * Sets every identifier and goods, but platForm stays 0, both URLs stay empty strings and
	 * state stays 0.
	 */
	public OrderId_Detail(String outOrderId, String orderId,String transaction_id, int tee, int balance, Tianbang tianBang, List<CouponSimple> couponSimples, int uid, String openId, String token, String type,String remark, List goods) {
		this.outOrderId = outOrderId;
		this.orderId = orderId;
		this.transaction_id=transaction_id;
		this.tee = tee;
		this.balance = balance;
		this.tianBang = tianBang;
		this.couponSimples = couponSimples;
		this.uid = uid;
		this.openId = openId;
		this.token = token;
		this.type = type;
		this.remark = remark;
		this.goods = goods;
	}

	/**
	 * Adds platForm; the URLs and state still keep their defaults.
	 */
	public OrderId_Detail(String outOrderId, String orderId, String transaction_id, int tee, int balance, Tianbang tianBang, List<CouponSimple> couponSimples, int uid, String openId, String token, String type, String remark, List goods, int platForm) {
		this.outOrderId = outOrderId;
		this.orderId = orderId;
		this.transaction_id = transaction_id;
		this.tee = tee;
		this.balance = balance;
		this.tianBang = tianBang;
		this.couponSimples = couponSimples;
		this.uid = uid;
		this.openId = openId;
		this.token = token;
		this.type = type;
		this.remark = remark;
		this.goods = goods;
		this.platForm = platForm;
	}

	/**
	 * Adds notifyUrl and returnUrl; passing null for them replaces the empty-string defaults.
	 */
	public OrderId_Detail(String outOrderId, String orderId, String transaction_id, int tee, int balance, Tianbang tianBang, List<CouponSimple> couponSimples, int uid, String openId, String token, String type, String remark, List goods, int platForm,String notifyUrl,String returnUrl) {
		this.outOrderId = outOrderId;
		this.orderId = orderId;
		this.transaction_id = transaction_id;
		this.tee = tee;
		this.balance = balance;
		this.tianBang = tianBang;
		this.couponSimples = couponSimples;
		this.uid = uid;
		this.openId = openId;
		this.token = token;
		this.type = type;
		this.remark = remark;
		this.goods = goods;
		this.platForm = platForm;
		this.notifyUrl=notifyUrl;
		this.returnUrl=returnUrl;
	}

	/**
	 * Assigns all seventeen fields, so no initializer value survives unless it is passed in again.
	 * tee and balance are adjacent int parameters here, as in the other long overloads, so
	 * swapping them still compiles.
	 */
	public OrderId_Detail(String outOrderId, String orderId, String transaction_id, int tee, int balance, Tianbang tianBang, List<CouponSimple> couponSimples, int uid, String openId, String token, String type, String remark, List goods, int platForm,String notifyUrl,String returnUrl,int state) {
		this.outOrderId = outOrderId;
		this.orderId = orderId;
		this.transaction_id = transaction_id;
		this.tee = tee;
		this.balance = balance;
		this.tianBang = tianBang;
		this.couponSimples = couponSimples;
		this.uid = uid;
		this.openId = openId;
		this.token = token;
		this.type = type;
		this.remark = remark;
		this.goods = goods;
		this.platForm = platForm;
		this.notifyUrl=notifyUrl;
		this.returnUrl=returnUrl;
		this.state=state;
	}

	public String getOutOrderId() {
		return outOrderId;
	}

	public void setOutOrderId(String outOrderId) {
		this.outOrderId = outOrderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	/**
	 * Returns the held Tianbang itself, so calling its setters changes this order's data.
	 */
	public Tianbang getTianBang() {
		return tianBang;
	}

	public void setTianBang(Tianbang tianBang) {
		this.tianBang = tianBang;
	}

	/**
	 * Returns the stored list, not a copy. Adding or removing through it changes this order's
	 * coupons, and a null passed to a constructor or setter comes back as null.
	 */
	public List<CouponSimple> getCouponSimples() {
		return couponSimples;
	}


	public void setCouponSimples(List<CouponSimple> couponSimples) {
		this.couponSimples = couponSimples;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List getGoods() {
		return goods;
	}

	public void setGoods(List goods) {
		this.goods = goods;
	}

	public String getTransaction_id() {
		return transaction_id;
	}

	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
}

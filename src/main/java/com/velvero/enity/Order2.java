package com.velvero.enity;

/**
 * 订单状态页的当前订单, 与 Order 相同
 */
public class Order2 extends Order {
}

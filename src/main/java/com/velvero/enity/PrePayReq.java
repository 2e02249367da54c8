package com.velvero.enity;

/**
 * 预订单。
 **/

public class PrePayReq {
}

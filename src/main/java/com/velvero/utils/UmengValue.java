/*
 * Holds the custom analytics event IDs as strings. Each value equals its field's name, so the ID
 * seen in reports matches the constant used in code.
 */
package com.velvero.utils;

/**
 * 友盟自定义事件ID
 */
public class UmengValue {
    public static final String SelectRes = "SelectRes";
    public static final String SelectDishs = "SelectDishs";
    public static final String BottomShoppingCha = "BottomShoppingCha";
    public static final String SubmitOrder = "SubmitOrder";
    public static final String GoLogin = "GoLogin";
    public static final String GoBindPhone = "GoBindPhone";
    public static final String GoPay = "GoPay";
    public static final String PaySuccess = "PaySuccess";
    public static final String CorrectRes = "CorrectRes";
    public static final String IncorrectRes = "IncorrectRes";
    public static final String PreOpenBoxbyinsideapp = "PreOpenBoxbyinsideapp";
    public static final String OpenBoxbyinsideapp = "OpenBoxbyinsideapp";
}

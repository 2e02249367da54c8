/*
 * Integer codes for recharge and payment methods (1 to 7, then 9 and 10, with 8 unassigned) and
 * for account-service errors.
 */
package com.velvero.enity;

public class AccountServiceConstants {
    //充值方式
    public static final int RECHARGE_BEAN = 1; //充值豆豆
    public static final int ALI_PAY = 2; // 支付宝
    public static final int ALI_RECHARGE = 3; // 充值支付宝
    public static final int WX_PAY = 4; // 微信
    public static final int WX_RECHARGE = 5; // 充值微信
    public static final int IOS_PAY = 6; // IOS原生支付
    public static final int GTGJ_PAY = 7;
    public static final int CREDIT_PAY = 9; // 信用卡支付
    public static final int THREE_PAY = 10; // 第三方支付

    //错误码
    public static final int ADD_ACCOUNT_ERROR = 100;
    /**
     * The error codes occupy 100 to 105, a range kept apart from the payment-method values above.
     */
    public static final int RECHARGE_ERROR = 101; //充值方式错误
    public static final int GET_ACCOUNT_ERROR = 102; //获取账户信息错误
    public static final int PAY_BALANCE_ERROR = 103; //余额支付错误
    public static final int PAY_MICRO_ERROR = 104; //第三方支付错误
    public static final int PAY_BALANCE_AND_MICRO_ERROR = 105; //余额和第三方支付错误

}

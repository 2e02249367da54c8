/*
 * Holds app-wide settings that other classes read: the server root, the relative paths of the
 * older endpoints, OAuth URL templates, database name and version, account and payment codes,
 * fallback location texts, badge sizes and user-facing messages. Most members are final.
 * AppContext, domain and the two OAuth templates are mutable statics. Retrofit2Utils.getInstance
 * compares its own base URL with domain on every call, so assigning a new domain reaches the newer
 * endpoints at the next getInstance.
 */
package com.velvero.utils;

import android.content.Context;

/**
 * 全局常量
 */
public class Constant {

    //应用上下文, UniqueApplication.onCreate 里赋值
    public static Context AppContext;

    //服务器地址(以"/"结尾), 测试时可改为自己启动的服务器
    public static String domain = "http://127.0.0.1:8360/";

    //旧接口, 拼在 domain 后面
    public static final String GetSessionId = "session";
    /**
     * Paths carry no leading slash because domain ends with one. Plain concatenation such as
     * domain + Login therefore yields the server root followed by user/login.
     */
    public static final String Login = "user/login";
    public static final String Create = "user/create";
    public static final String GetValidateCode = "sms/send/";
    public static final String VerifyCode = "sms/verify/";
    public static final String UpdatePhone = "user/phone/";
    public static final String ClearUserInfo = "user/clear";
    public static final String UpdatePushId = "user/pushid/";
    public static final String SuweiPay = "pay/balance";
    public static final String PrePay = "pay/prepay";
    public static final String Recharge = "recharge";
    public static final String OrderValidate = "pay/validate";
    public static final String GetSuccessToken = "business/token";
    public static final String Orders = "orders";
    public static final String QueryOrderInfo = "order/info/";
    public static final String QueryResInfo = "restaurant/";
    public static final String OpenBox = "box/open/";
    public static final String LoopBox = "box/status/";
    public static final String GetCitys = "cities";
    public static final String GetRestaurant = "restaurants/";

    //SessionId 闲置多久失效(秒)
    public static final int SessionExpireTime = 30 * 60;

    //微信授权(参数: AppId, AppSecretId, code)与用户信息(参数: access_token, openid)
    public static String WX_Token = "http://127.0.0.1:8360/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    /**
     * Unlike the paths above, both templates are complete URLs that do not use domain, so changing
     * domain leaves them pointing at their own host.
     */
    public static String WX_User = "http://127.0.0.1:8360/sns/userinfo?access_token=%s&openid=%s";
    public static final String AppId = "wx0000000000000000";
    public static final String AppSecretId = "00000000000000000000000000000000";

    //数据库
    public static final String SQLiteName = "velvero.db";
    public static final int SQLiteVersion = 1;

    //账户类型
    public static final int PHONE_ACCTYPE = 1;
    public static final int WX_ACCTYPE = 2;

    //第三方支付方式
    public enum ThirdPayType {
        /**
         * Each constant carries a fixed integer code: WX is 1, Ali 2 and UnionPay 3. These differ
         * from ordinal(), which starts at 0, so read the code through getType. Reordering the
         * constants changes ordinal but not getType.
         */
        WX(1), Ali(2), UnionPay(3);

        private final int type;

        ThirdPayType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    //定位失败时使用的城市与地址
    public static final String DefaultCity = "重庆市";
    public static final String DefaultAddress = "正在获取当前位置...";

    //购物车角标
    public static final int DishBadgViewTextSize = 8;
    public static final int DishBadgViewRadiu = 8;

    //提示信息
    public static final String RestaurantNotInTime = "餐厅不在营业时间内";
    public static final String RestaurantClosed = "餐厅暂停营业";
    public static final String DishisNotSupply = "有菜品不在供应时间内,请重新点餐";
    public static final String BeyondMaxPrice = "超出了单笔订单的上限";
    public static final String IllegalityParamsWeChatAuthentication = "微信授权参数不合法";
    public static final String WeChatAuthenticationDeny = "微信授权被拒绝";
    public static final String WeChatAUthenticationCancel = "微信授权已取消";
    public static final String WeChatAuthenticationUnknowErr = "微信授权发生未知错误";
    public static final String WeChatAuthenticationUknowType = "未知的微信授权结果";
    public static final String IllegalityParasWeChatPay = "微信支付参数不合法";
}

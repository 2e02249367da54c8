/*
 * Maps numeric error codes to predefined APIResponseErrMsg entries, covering both local client
 * failures and codes sent by the server. The first call to getInstance creates the one shared
 * instance and fills the static ErrList. Lookups then scan that list in insertion order. Callers
 * get an instance only through getInstance, because the constructor is private, so ErrList is
 * always filled before any instance method reads it.
 */
package com.velvero.manager;

import com.orhanobut.logger.Logger;
import com.velvero.enity.APIResponseErrMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 统一管理API错误反馈
 */
public class APIResponseErrManager {
    /**
     * Created lazily by getInstance; it stays null until the first call.
     */
    private static APIResponseErrManager Instance;

    /**
     * Shared by every caller. addErrMsg fills it exactly once, when Instance is first created.
     */
    private static List<APIResponseErrMsg> ErrList;

    /**
     * 网络连接不上了
     */
    public static  int NetConnErr = 1;

    /**
     * 网络状态错误
     */
    public static  int ResponseErr =2;

    /**
     *  参数加密发生错误
     */
    public static  int SignErr =3;

    /**
     * 没有找到对应的餐厅信息
     */
    public static  int NotFoundRes =4;

    /**
     * 电话号码或验证码不能为空
     */
    public static  int NotPhoneorVerifyCode =5;

    /**
     * 验证码有问题
     */
    public static  int VerifyCodeErr =6;

    /**
     * 没有保存用户信息
     */
    public static  int NotFoundUser =7;

    /**
     * 创建用户的信息为空
     */
    public static  int CreateUserInfoNull =8;


    /**
     * 支付前验证订单失败
     */
    public static  int ValidateOrderFailed =9;

    /**
     * 获取速位的交易token无效
     */
    public static int SuweiBusinessTokenInvalid =10;


    /**
     * 多点登录
     */
    public static int MultipleLogin =7018;

    /**
     * Accesstoken发生错误
     */
    public static int TokenErr =7019;

    /**
     * Accesstoken无效
     */
    public static int TokenInvalid =7020;

    /**
     * 没有更新用户信息
     */
    public static int NotUser = 7003;



    private APIResponseErrManager() {
    }

    /**
     * The null check ties list creation to instance creation. A second call skips the block and
     * does not append the entries again.
     */
    public static APIResponseErrManager getInstance() {
        if (Instance == null) {
            Instance = new APIResponseErrManager();
            ErrList = new ArrayList<>();
            addErrMsg();
        }
        return Instance;
    }

    /**
     * 在这里添加所有的错误信息
     */
    private static void addErrMsg() {
        // Codes 1 to 10 are local client failures, registered through the public constants.
        // Because the constants are read at fill time, the entries use whatever values they hold
        // on the first getInstance call.
        ErrList.add(new APIResponseErrMsg(NetConnErr, "网络连接不上了","网络连接不上了"));
        ErrList.add(new APIResponseErrMsg(ResponseErr, "网络状态错误","网络状态错误"));
        ErrList.add(new APIResponseErrMsg(SignErr, "参数加密发生错误","网络好像有问题"));
        ErrList.add(new APIResponseErrMsg(NotFoundRes, "没有找到对应的餐厅信息", "没有找到对应的餐厅信息"));

        ErrList.add(new APIResponseErrMsg(NotPhoneorVerifyCode, "电话号码或验证码不能为空","电话号码或验证码不能为空"));
        ErrList.add(new APIResponseErrMsg(VerifyCodeErr, "验证码似乎不对","验证码似乎不对"));
        ErrList.add(new APIResponseErrMsg(NotFoundUser, "没有保存用户信息","没有保存用户信息"));
        ErrList.add(new APIResponseErrMsg(CreateUserInfoNull, "创建用户的信息为空","用户信息被火星人劫持了"));

        ErrList.add(new APIResponseErrMsg(ValidateOrderFailed, "支付前验证订单失败","您的订单被火星人劫持了"));
        ErrList.add(new APIResponseErrMsg(SuweiBusinessTokenInvalid, "获取速位的交易token无效","交易的票据配火星人偷走了"));



        // From here on the codes are ones returned by the server. Most are literals, but 7003 and
        // 7018 to 7020 go through their named constants so that callers can compare against them.
        ErrList.add(new APIResponseErrMsg(999, "餐厅已经狂化 受不鸟了","餐厅已经狂化 受不鸟了"));
        ErrList.add(new APIResponseErrMsg(4000,"电话号码已经被绑定","电话号码已经被绑定"));
        ErrList.add(new APIResponseErrMsg(4001, "验证验证码是参数null","验证码不能为空"));
        ErrList.add(new APIResponseErrMsg(4002, "验证验证码是参数error","验证码不能被识别"));
        ErrList.add(new APIResponseErrMsg(4003, "不合法手机号码","手机号码不正确"));
        ErrList.add(new APIResponseErrMsg(4004, "发送验证码时未知错误或者验证码错误","发送验证码时方发生了未知错误"));
        ErrList.add(new APIResponseErrMsg(5000, "未知错误", "发生未知错误"));
        ErrList.add(new APIResponseErrMsg(5999, "HTTP请求超时","时间不够了"));
        ErrList.add(new APIResponseErrMsg(6999, "没有会话或者会话过期", "信息已经过期了"));
        ErrList.add(new APIResponseErrMsg(7000, "签名错误", "数据签名不对"));
        ErrList.add(new APIResponseErrMsg(7001,"重定向超时", "请求找不到路了"));
        ErrList.add(new APIResponseErrMsg(7002, "redis里面没有相对应的sid","没有存储您的数据"));
        ErrList.add(new APIResponseErrMsg(NotUser, "无法从API获取user,或者没有该user", "没有更新用户信息"));
        ErrList.add(new APIResponseErrMsg(7004,  "session里面没有user", "缓存中没有用户信息"));
        ErrList.add(new APIResponseErrMsg(7005,  "session里面没有所选择的餐厅", "缓存中没有餐厅信息"));
        ErrList.add(new APIResponseErrMsg(7006, "session里面没有所选的foods", "缓存中没有菜品信息"));
        ErrList.add(new APIResponseErrMsg(7007, "session里面没有Tianbang", "缓存中没有天棒信息"));
        ErrList.add(new APIResponseErrMsg(7008, "session里面没有orderRsp", "缓存中没有订单回应信息"));
        ErrList.add(new APIResponseErrMsg(7009, "session里面没有Oath2-user", "缓存中没有用户授权信息"));
        ErrList.add(new APIResponseErrMsg(7010, "速位微信支付网关返回异常","不能获取到微信支付信息"));
        ErrList.add(new APIResponseErrMsg(7011, "速位支付宝支付网关返回异常","不能获取到支付宝支付信息"));
        ErrList.add(new APIResponseErrMsg(7012, "无效支付类型", "无效支付类型"));
        ErrList.add(new APIResponseErrMsg(7013, "天棒不足以兑换商品", "天棒不足以兑换商品"));
        ErrList.add(new APIResponseErrMsg(7014, "jedis为空", "缓存为空"));
        ErrList.add(new APIResponseErrMsg(7015, "号码或者验证码错误", "号码或者验证码错误"));
        ErrList.add(new APIResponseErrMsg(7016, "创建新用户失败，返回null", "创建新用户失败"));
        ErrList.add(new APIResponseErrMsg(7017, "餐厅已经关闭", "餐厅已经关闭"));
        ErrList.add(new APIResponseErrMsg(MultipleLogin, "该账号在另一设备登录", "该账号在另一设备登录"));
        ErrList.add(new APIResponseErrMsg(TokenErr, "获取accessToken错误", "获取票据发生错误 请重新登录"));
        ErrList.add(new APIResponseErrMsg(TokenInvalid, "accessToken无效", "票据无效 请重新登录"));
        ErrList.add(new APIResponseErrMsg(7021, "无法获取当前城市餐厅，或者当前城市没有餐厅", "无法获取当前城市餐厅"));
        ErrList.add(new APIResponseErrMsg(7022, "提交菜品为空", "提交菜品为空"));
        ErrList.add(new APIResponseErrMsg(7023, "不存在该ID的卡券", "不存在该ID的卡券"));
        ErrList.add(new APIResponseErrMsg(7024, "分页起始错误", "分页起始错误"));
        ErrList.add(new APIResponseErrMsg(7025, "不存在的第三方支付方式", "不支持的第三方支付方式"));
        ErrList.add(new APIResponseErrMsg(7026, "验证金额失败", "验证金额失败"));
        ErrList.add(new APIResponseErrMsg(7027, "搜索无结果", "搜索无结果"));
        // 7028 is not registered, so looking it up falls through to the unknown-error result.
        ErrList.add(new APIResponseErrMsg(7029, "用户没有手机号码", "没有绑定手机号码"));
    }

    /**
     * 打印出所有错误
     */
    public void PrintErrMsg() {
        // Logs the whole table in one line. Each entry's text depends on APIResponseErrMsg's
        // toString.
        Logger.d(Arrays.toString(ErrList.toArray()));
    }

    //获取到相应的错误 错误码为0时返回null
    public APIResponseErrMsg GetAPIResponseErrMsg(int errcode, String errmsg) {
        // A code of 0 means there is no error, and the method returns null for it, so callers must
        // null-check the result. For any other code, the first entry with a matching code wins.
        // For example, 7013 returns the entry registered for 7013.
        if (errcode != 0) {
            for (APIResponseErrMsg item : ErrList) {
                if (errcode == item.getErrCode()) {
                    return item;
                }
            }
            // errmsg is used only here, in the log line for a code the table does not hold. For
            // example, 7028 with "x" is logged, and the method then returns a fresh entry with
            // code -1.
            Logger.d("没有找到对应的预定义错误 错误码:" + errcode + " 错误信息:" + errmsg);
            // The -1 entry is created on every miss and is never added to ErrList, so repeated
            // misses return distinct objects.
            return new APIResponseErrMsg(-1, "未知错误", "您要的信息被外星人拦截了");
        } else {
            return null;
        }

    }

    /**
     * 网络连接不上了
     *
     * @return
     */
    public APIResponseErrMsg GetNetConnErr() {
        // Each of these wrappers passes an empty message. Its code comes from the same constant
        // that was registered in addErrMsg, so the lookup finds the registered entry and never
        // reaches the log line.
        return GetAPIResponseErrMsg(APIResponseErrManager.NetConnErr, "");
    }

    /**
     * 网络状态错误
     * @return
     */
    public APIResponseErrMsg GetResponseErr() {
        return GetAPIResponseErrMsg(APIResponseErrManager.ResponseErr, "");
    }

    /**
     *  参数加密发生错误
     * @return
     */
    public APIResponseErrMsg GetSignErr() {
        return GetAPIResponseErrMsg(APIResponseErrManager.SignErr, "");
    }

    /**
     * 没有找到对应的餐厅信息
     * @return
     */
    public APIResponseErrMsg GetNotFoundResErr() {
        return GetAPIResponseErrMsg(APIResponseErrManager.NotFoundRes, "");
    }

    /**
     * 电话号码或验证码不能为空
     * @return
     */
    public APIResponseErrMsg GetNotPhoneorVerifyCode() {
        return GetAPIResponseErrMsg(APIResponseErrManager.NotPhoneorVerifyCode, "");
    }

    /**
     * 验证码有问题
     * @return
     */
    public APIResponseErrMsg GetVerifyCodeErr() {
        return GetAPIResponseErrMsg(APIResponseErrManager.VerifyCodeErr, "");
    }


    /**
     * 没有保存用户信息
     * @return
     */
    public APIResponseErrMsg GETNotFoundUser() {
        // Its name is capitalised differently from the other getters, so callers must use the GET
        // prefix exactly.
        return GetAPIResponseErrMsg(APIResponseErrManager.NotFoundUser, "");
    }

    /**
     * 创建用户的信息为空
     * @return
     */
    public APIResponseErrMsg GetCreateUserInfoNull() {
        return GetAPIResponseErrMsg(APIResponseErrManager.CreateUserInfoNull, "");
    }

    /**
     * 支付前验证订单失败
     * @return
     */
    public APIResponseErrMsg  GetValidateOrderFailed()
    {
        // Returns the entry for local code 9, which is registered as a failed order check before
        // payment.
        return GetAPIResponseErrMsg(APIResponseErrManager.ValidateOrderFailed,"");
    }

    /**
     * 获取速位的交易token无效
     * @return
     */
    public APIResponseErrMsg  GetSuweiBusinessTokenInvalid()
    {
        // Returns the entry for local code 10, registered as an invalid transaction token.
        return GetAPIResponseErrMsg(APIResponseErrManager.SuweiBusinessTokenInvalid,"");
    }
}

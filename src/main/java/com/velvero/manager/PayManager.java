/*
 * Requests balance payments, third-party prepay orders and recharge orders from the app server,
 * and keeps the order data each prepay or recharge returns until the caller reads it. The older
 * methods post an OrderId_Detail through HttpUtil with a SESSION cookie, first fetching a business
 * token (and, for payments, a server-side order validation), then parse the JSON envelope with
 * Gson. The newer methods call Retrofit2Utils with the user token, map failures to
 * APIResponseErrMsg and return null on success. Results are held in static fields, so a caller
 * runs a request method and then reads the matching Get accessor; the newer prepay and recharge
 * methods clear their field on every failure path, so an old order is never read as a new one.
 */
package com.velvero.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.HttpResponse;
import com.velvero.enity.OrderId_Detail;
import com.velvero.enity.PayWXRsp;
import com.velvero.utils.Constant;
import com.velvero.utils.Retrofit2Utils.Retrofit2Utils;
import com.velvero.utils.httpUtil.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import retrofit2.Call;

/**
 * Single lazily created instance; the constructor is private, so getInstance is the only way to
 * obtain it, and the result fields are static, so they are shared by every caller of that
 * instance.
 */
public class PayManager {
    private static PayManager Instance;
    /**
     * Assigned only on the first getInstance call, so it is set before any instance method can
     * run.
     */
    private static Gson mGson;
    /**
     * Set by WXPrePay2 on success, nulled on its failures, read through GetPayWXRsp.
     */
    private static PayWXRsp payWXRsp;      // 面VIP微信支付的 额外参数
    /**
     * Set by WXRecharge2 on success, nulled on its failures, read through GetWXRechargeRsp.
     */
    private static PayWXRsp WXRechargeRsp; // 微信充值的 额外参数
    /**
     * Shares its name with the AliPrePay method, which fills it; read through GetAliPrePay.
     */
    private static String AliPrePay;       // 支付宝预支付
    /**
     * Filled by the AliRecharge method of the same name; read through GetAliRecharge.
     */
    private static String AliRecharge;     // 支付宝充值
    /**
     * Filled by UnionPrePay; read through GetUnionPayPrePay.
     */
    private static String UnionPayPrePay;  // 银联预支付
    /**
     * Filled by UnionPayRecharge; read through GetUnionPayCharge.
     */
    private static String UnionPayCharge;  // 银联充值

    private PayManager() {

    }

    public static PayManager getInstance() {
        if (Instance == null) {
            Instance = new PayManager();
            // The Gson instance is created together with the singleton, so both exist from the
            // first call on.
            mGson = new Gson();
        }

        return Instance;
    }

    /**
     * 请求余额支付订单(旧接口)
     *
     * @param orderId_detail
     * @return
     */
    public boolean BalancePay(OrderId_Detail orderId_detail) {
        // The result stays false on every failure: null detail, rejected validation, empty token,
        // IO error, non-2xx status, parse error or an errMsg other than "success". Only the
        // server's res boolean can make it true.
        boolean ret = false;
        if (orderId_detail == null) {
            return ret;
        }

        // Validation runs before the token fetch, so a full successful call makes three HTTP
        // requests: validate, token, then pay, each taking its own session id.
        if (!this.PayOrderValidate(orderId_detail)) {
            return ret;
        }

        // GeBusinessToken signals every failure with an empty string, so empty means no token and
        // the payment is not sent.
        String BusinessToken = GeBusinessToken();
        if (BusinessToken.isEmpty()) {
            return ret;
        }

        // The token is written onto the caller's order object before posting, so the posted detail
        // carries it and the caller's object keeps it after return.
        orderId_detail.setToken(BusinessToken);

        String sessionId = SessionIdManager.getInstance().InspectAndGetSesionId();
        Logger.d("获取到的SessionID");

        Map<String, String> GetHeader = new HashMap<String, String>();
        // The session is sent as a cookie named SESSION, e.g. "SESSION=" followed by the id.
        GetHeader.put("Cookie", "SESSION=" + sessionId);

        Response response = null;
        try {
            response = HttpUtil.PostSync(String.format("%s%s", Constant.domain, Constant.SuweiPay), orderId_detail, GetHeader);
        } catch (IOException e) {
            Logger.d("余额支付订单的HTTPS请求抛出异常");
            e.printStackTrace();
            return ret;
        }

        // The response is closed here because its body is never read on this path; on the success
        // path, reading the body with string() consumes and closes it.
        if (!response.isSuccessful()) {
            Logger.d("余额支付订单的HTTPS请求没有成功");
            response.close();
            return ret;
        }

        // The session's last-use time is refreshed only after a 2xx status, so failed requests do
        // not count as use.
        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

        JsonObject jsonObject = null;
        try {
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            Logger.d("解析余额支付订单信息抛出异常:" + e.toString());
            e.printStackTrace();
            return ret;
        }

        Logger.d("获取余额支付订单信息:" + jsonObject);

        // Success is judged by errMsg equal to "success"; errCode is read but does not decide the
        // outcome.
        int errCode = jsonObject.get("errCode").getAsInt();
        String errMsg = jsonObject.get("errMsg").getAsString();
        if (!errMsg.equals("success")) {
            // APP服务的错误
            Logger.d("余额支付订单失败:" + errMsg);
            return ret;
        }

        // 这个是真正的结果
        ret = jsonObject.get("res").getAsBoolean();

        return ret;
    }

    /**
     * 请求余额支付订单(新接口)
     * @return
     */
    public APIResponseErrMsg BalancePay2() {
        // PayOrderValidate2 returns only a boolean, so network, HTTP and API failures of the
        // validation all collapse into the single validate-failed error.
        if (!this.PayOrderValidate2()) {
            return APIResponseErrManager.getInstance().GetValidateOrderFailed();
        }

        // The newer calls send the user token from TokenManager instead of a session cookie and
        // business token.
        String userToken = TokenManager.getInstance().UserToken();
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().BalancePay(userToken);

        retrofit2.Response<HttpResponse<Object>> response = null;
        try {
            // execute runs synchronously and blocks the calling thread until the response or an
            // exception arrives.
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr(); // 网络连接失败
        }

        if (!response.isSuccessful()) {
            return APIResponseErrManager.getInstance().GetResponseErr(); // Http请求失败
        }

        // A 2xx response can still carry an API error; a nonzero errCode is passed on with the
        // server's own code and message.
        if (response.body().errCode != 0) {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(response.body().errCode, response.body().errMsg); // API调用失败
        }

        // Callers must test for null: a null return means the balance payment succeeded, any
        // object is the error.
        return null; // 余额支付成功
    }

    /**
     * 请求微信支付预支付订单(旧接口)
     * 会员充值
     *
     * @param orderId_detail
     * @return
     */
    public PayWXRsp WXPrePay(OrderId_Detail orderId_detail) {
        // Same sequence as BalancePay against the PrePay endpoint, but res is parsed into a
        // PayWXRsp and returned directly; payWXRsp is not touched.
        PayWXRsp ret = null;
        if (orderId_detail == null) {
            return ret;
        }

        if (!this.PayOrderValidate(orderId_detail)) {
            return ret;
        }

        String BusinessToken = GeBusinessToken();
        if (BusinessToken.isEmpty()) {
            return ret;
        }

        orderId_detail.setToken(BusinessToken);

        String sessionId = SessionIdManager.getInstance().InspectAndGetSesionId();
        Logger.d("获取到的SessionID");

        Map<String, String> GetHeader = new HashMap<String, String>();
        GetHeader.put("Cookie", "SESSION=" + sessionId);

        Response response = null;
        try {
            response = HttpUtil.PostSync(String.format("%s%s", Constant.domain, Constant.PrePay), orderId_detail, GetHeader);
        } catch (IOException e) {
            Logger.d("微信预支付的HTTPS请求抛出异常");
            e.printStackTrace();
            return ret;
        }

        if (!response.isSuccessful()) {
            Logger.d("微信预支付的HTTPS请求没有成功");
            response.close();
            return ret;
        }

        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

        JsonObject jsonObject = null;
        try {
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            Logger.d("解析微信预支付订单信息抛出异常:" + e.toString());
            e.printStackTrace();
            return ret;
        }

        Logger.d("获取微信预支付订单信息:" + jsonObject);

        int errCode = jsonObject.get("errCode").getAsInt();
        String errMsg = jsonObject.get("errMsg").getAsString();
        // As in BalancePay, only errMsg decides; on failure null is returned, the same as for any
        // earlier failure.
        if (!errMsg.equals("success")) {
            // APP服务的错误
            Logger.d("微信预支付订单失败:" + errMsg);
            return ret;
        }

        // 这个是真正的结果
        ret = mGson.fromJson(jsonObject.get("res"), PayWXRsp.class);

        return ret;
    }

    /**
     * 请求微信支付预支付订单(新接口)
     * 会员充值
     *
     * @param platform
     * @return
     */
    public APIResponseErrMsg WXPrePay2(int platform) {
        // Unlike BalancePay2, no order validation runs before the prepay request; the platform
        // value is passed through unchanged.
        String userToken = TokenManager.getInstance().UserToken();
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().ThirdPrePay(userToken, platform);

        retrofit2.Response<HttpResponse<Object>> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing on each failure keeps GetPayWXRsp from returning the order of an earlier
            // successful call.
            ClearPayWXRsp();
            return APIResponseErrManager.getInstance().GetNetConnErr(); // 网络连接失败
        }

        if (!response.isSuccessful()) {
            ClearPayWXRsp();
            return APIResponseErrManager.getInstance().GetResponseErr(); // Http请求失败
        }

        // On success res, typed Object, is serialized back to JSON and parsed as PayWXRsp; the
        // round trip turns the untyped value Gson built for it (such as a map) into the typed
        // class.
        if (response.body().errCode != 0) {
            ClearPayWXRsp();
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(response.body().errCode, response.body().errMsg); // API调用失败
        }

        // 成功获取预支付订单
        payWXRsp = mGson.fromJson(mGson.toJson(response.body().res), PayWXRsp.class);

        // null means success. The order itself is read through GetPayWXRsp.
        return null;
    }

    /**
     * 请求支付宝预支付订单
     * 会员充值
     *
     * @return
     */
    public APIResponseErrMsg AliPrePay() {
        String userToken = TokenManager.getInstance().UserToken();
        // Same flow as WXPrePay2 with the platform fixed to the Ali type.
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().ThirdPrePay(userToken, Constant.ThirdPayType.Ali.getType());

        retrofit2.Response<HttpResponse<Object>> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            ClearAliPrePay();
            return APIResponseErrManager.getInstance().GetNetConnErr(); // 网络连接失败
        }

        if (!response.isSuccessful()) {
            ClearAliPrePay();
            return APIResponseErrManager.getInstance().GetResponseErr(); // Http请求失败
        }

        // On success res is turned back into JSON and read as a String: a res of abc becomes the
        // JSON text "abc" with quotes, which parses back to abc.
        if (response.body().errCode != 0) {
            ClearAliPrePay();
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(response.body().errCode, response.body().errMsg); // API调用失败
        }

        // 成功获取预支付订单
        AliPrePay = mGson.fromJson(mGson.toJson(response.body().res), new TypeToken<String>(){}.getType());

        return null;
    }

    /**
     * 请求银联预支付订单
     * 会员充值
     *
     * @return
     */
    public APIResponseErrMsg UnionPrePay() {
        String userToken = TokenManager.getInstance().UserToken();
        // Same flow as AliPrePay with the platform fixed to the UnionPay type; the result is
        // stored in UnionPayPrePay.
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().ThirdPrePay(userToken, Constant.ThirdPayType.UnionPay.getType());

        retrofit2.Response<HttpResponse<Object>> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            ClearUnionPayPrePay();
            return APIResponseErrManager.getInstance().GetNetConnErr(); // 网络连接失败
        }

        if (!response.isSuccessful()) {
            ClearUnionPayPrePay();
            return APIResponseErrManager.getInstance().GetResponseErr(); // Http请求失败
        }

        // As in AliPrePay, a string res survives the toJson and fromJson round trip unchanged.
        if (response.body().errCode != 0) {
            ClearUnionPayPrePay();
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(response.body().errCode, response.body().errMsg); // API调用失败
        }

        // 成功获取预支付订单
        UnionPayPrePay = mGson.fromJson(mGson.toJson(response.body().res), new TypeToken<String>(){}.getType());

        return null;
    }

    /**
     * 向服务器请求微信充值的预支付订单(旧接口)
     *
     * @param orderId_detail
     * @return
     */
    public PayWXRsp WXRecharge(OrderId_Detail orderId_detail) {
        // Unlike WXPrePay, this recharge skips PayOrderValidate and goes straight to the business
        // token.
        PayWXRsp ret = null;

        if (orderId_detail == null) {
            return ret;
        }

        String BusinessToken = GeBusinessToken();
        if (BusinessToken.isEmpty()) {
            return ret;
        }

        orderId_detail.setToken(BusinessToken);

        // The cookie header comes ready-made from SessionIdManager instead of being built here
        // from the session id.
        Map<String, String> GetHeader = SessionIdManager.getInstance().GetSessionMapCookie();
        Response response = null;
        try {
            response = HttpUtil.PostSync(String.format("%s%s", Constant.domain, Constant.Recharge), orderId_detail, GetHeader);
        } catch (IOException e) {
            Logger.d("微信预支付充值的HTTPS请求抛出异常");
            e.printStackTrace();
            return ret;
        }

        if (!response.isSuccessful()) {
            Logger.d("微信预支付充值的HTTPS请求没有成功");
            response.close();
            return ret;
        }

        // Refreshed only after a 2xx status, as in the other older requests.
        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

        JsonObject jsonObject = null;
        try {
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            Logger.d("解析微信预支付充值信息抛出异常:" + e.toString());
            e.printStackTrace();
            return ret;
        }

        Logger.d("获取微信预支付充值信息:" + jsonObject);

        int errCode = jsonObject.get("errCode").getAsInt();
        String errMsg = jsonObject.get("errMsg").getAsString();
        // Only errMsg decides success; the parsed PayWXRsp is returned to the caller and not
        // stored in WXRechargeRsp.
        if (!errMsg.equals("success")) {
            // APP服务的错误
            Logger.d("微信预支付充值失败:" + errMsg);
            return ret;
        }

        // 这个是真正的结果
        ret = mGson.fromJson(jsonObject.get("res"), PayWXRsp.class);

        return ret;
    }

    /**
     * 向服务器请求微信充值的预支付订单(新接口)
     *
     * @param orderId_detail
     * @return
     */
    public APIResponseErrMsg WXRecharge2(OrderId_Detail orderId_detail) {
        // A null detail sends no request; it clears the stored order and returns an error with
        // code -1 and an empty message.
        if (orderId_detail == null) {
            ClearWXRechargeRsp();
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1, "");
        }

        String userToken = TokenManager.getInstance().UserToken();
        // WXRecharge2, AliRecharge and UnionPayRecharge send the same Recharge call; they differ
        // only in how res is parsed and which field keeps it.
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().Recharge(userToken, orderId_detail);

        retrofit2.Response<HttpResponse<Object>> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            ClearWXRechargeRsp();
            return APIResponseErrManager.getInstance().GetNetConnErr(); // 网络连接失败
        }

        if (!response.isSuccessful()) {
            ClearWXRechargeRsp();
            return APIResponseErrManager.getInstance().GetResponseErr(); // Http请求失败
        }

        // Each failure clears WXRechargeRsp before returning, so GetWXRechargeRsp is null after
        // any failed attempt.
        if (response.body().errCode != 0) {
            ClearWXRechargeRsp();
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(response.body().errCode, response.body().errMsg); // API调用失败
        }

        // 这个是真正的结果
        WXRechargeRsp = mGson.fromJson(mGson.toJson(response.body().res), PayWXRsp.class);

        return null;
    }

    /**
     * 向服务器请求支付宝充值的预支付订单
     *
     * @param orderId_detail
     * @return
     */
    public APIResponseErrMsg AliRecharge(OrderId_Detail orderId_detail) {
        // A null detail clears AliRecharge and returns code -1 without a request.
        if (orderId_detail == null) {
            ClearAliRecharge();
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1, "");
        }

        String userToken = TokenManager.getInstance().UserToken();
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().Recharge(userToken, orderId_detail);

        retrofit2.Response<HttpResponse<Object>> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            ClearAliRecharge();
            return APIResponseErrManager.getInstance().GetNetConnErr(); // 网络连接失败
        }

        if (!response.isSuccessful()) {
            ClearAliRecharge();
            return APIResponseErrManager.getInstance().GetResponseErr(); // Http请求失败
        }

        // On success res is read back as a String, the same round trip as in AliPrePay.
        if (response.body().errCode != 0) {
            ClearAliRecharge();
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(response.body().errCode, response.body().errMsg); // API调用失败
        }

        // 这个是真正的结果
        AliRecharge = mGson.fromJson(mGson.toJson(response.body().res), new TypeToken<String>(){}.getType());

        return null;
    }

    /**
     * 向服务器请求银联充值的预支付订单
     *
     * @param orderId_detail
     * @return
     */
    public APIResponseErrMsg UnionPayRecharge(OrderId_Detail orderId_detail) {
        // A null detail clears UnionPayCharge and returns code -1 without a request.
        if (orderId_detail == null) {
            ClearUnionPayCharge();
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1, "");
        }

        String userToken = TokenManager.getInstance().UserToken();
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().Recharge(userToken, orderId_detail);

        retrofit2.Response<HttpResponse<Object>> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            ClearUnionPayCharge();
            return APIResponseErrManager.getInstance().GetNetConnErr(); // 网络连接失败
        }

        if (!response.isSuccessful()) {
            ClearUnionPayCharge();
            return APIResponseErrManager.getInstance().GetResponseErr(); // Http请求失败
        }

        // On success res is read back as a String and stored in UnionPayCharge.
        if (response.body().errCode != 0) {
            ClearUnionPayCharge();
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(response.body().errCode, response.body().errMsg); // API调用失败
        }

        // 这个是真正的结果
        UnionPayCharge = mGson.fromJson(mGson.toJson(response.body().res), new TypeToken<String>(){}.getType());

        return null;
    }

    /**
     * 请求服务端验证订单
     * @param orderId_detail
     * @return
     */
    private boolean PayOrderValidate(OrderId_Detail orderId_detail) {
        // Returns the server's res boolean; every failure also gives false, so the caller cannot
        // tell a rejected order from a network or parse error.
        boolean ret = false;
        if (orderId_detail == null) {
            return ret;
        }

        // This check takes its own session id, separate from the one its caller fetches
        // afterwards.
        String sessionId = SessionIdManager.getInstance().InspectAndGetSesionId();
        Logger.d("获取到的SessionID");

        Map<String, String> GetHeader = new HashMap<String, String>();
        GetHeader.put("Cookie", "SESSION=" + sessionId);

        Response response = null;
        try {
            response = HttpUtil.PostSync(String.format("%s%s", Constant.domain, Constant.OrderValidate), orderId_detail, GetHeader);
        } catch (IOException e) {
            Logger.d("验证订单支付的HTTPS请求抛出异常");
            e.printStackTrace();
            return ret;
        }

        // Closed here because the body is unread on this path.
        if (!response.isSuccessful()) {
            Logger.d("验证订单支付的HTTPS请求没有成功");
            response.close();
            return ret;
        }

        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

        JsonObject jsonObject = null;
        try {
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            Logger.d("解析验证订单支付信息抛出异常:" + e.toString());
            e.printStackTrace();
            return ret;
        }

        Logger.d("获取订单支付验证信息:" + jsonObject);

        // As in the other older parsers, errMsg "success" is the test and errCode is not used.
        int errCode = jsonObject.get("errCode").getAsInt();
        String errMsg = jsonObject.get("errMsg").getAsString();
        if (!errMsg.equals("success")) {
            // APP服务的错误
            Logger.d("验证支付订单失败:" + errMsg);
            return ret;
        }

        // 这个是真正的结果
        ret = jsonObject.get("res").getAsBoolean();

        return ret;
    }

    /**
     * 请求服务端验证订单(新接口)
     * @return
     */
    private boolean PayOrderValidate2() {
        // The newer validation needs only the user token; no order detail is sent.
        String userToken = TokenManager.getInstance().UserToken();
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().ValidateOrder(userToken);

        retrofit2.Response<HttpResponse<Object>> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return false; // 网络连接失败
        }

        if (!response.isSuccessful()) {
            return false; // Http请求失败
        }

        // Success needs a 2xx status and errCode 0; the content of res is not inspected, unlike
        // PayOrderValidate, which reads res as a boolean.
        if (response.body().errCode != 0) {
            return false; // API调用失败
        }

        // Reached only when both the HTTP status and errCode passed.
        return true;
    }

    /**
     * 获取支付时候的Token
     * @return
     */
    private String GeBusinessToken() {
        // The empty string is the failure value on every path; callers check isEmpty before using
        // the token.
        String ret = "";

        // 1. 获取到SesionID
        String sessionId = SessionIdManager.getInstance().InspectAndGetSesionId();
        Logger.d("获取到的SessionID");

        Map<String, String> GetHeader = new HashMap<String, String>();
        GetHeader.put("Cookie", "SESSION=" + sessionId);

        // 2. 利用SessionID获取Token
        Response response = null;
        try {
            // The token is fetched with a GET carrying only the SESSION cookie.
            response = HttpUtil.GetSync(String.format("%s%s", Constant.domain, Constant.GetSuccessToken), GetHeader);
        } catch (IOException e) {
            Logger.d("获取交易Token的HTTPS抛出异常");
            e.printStackTrace();
            return ret;
        }

        if (!response.isSuccessful()) {
            Logger.d("获取交易Token的HTTPS请求没有成功");
            response.close();
            return ret;
        }

        // Session use time is refreshed only after a 2xx status.
        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

        JsonObject jsonObject = null;
        try {
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            Logger.d("解析获取交易Token信息抛出异常:" + e.toString());
            e.printStackTrace();
            return ret;
        }

        // The log line omits the parsed JSON, so the token itself is not written to the log.
        Logger.d("获取交易Token信息");

        int errCode = jsonObject.get("errCode").getAsInt();
        String errMsg = jsonObject.get("errMsg").getAsString();
        // Only errMsg decides; a non-"success" message returns the empty string.
        if (!errMsg.equals("success")) {
            // APP服务的错误
            Logger.d("获取交易Token失败:" + errMsg);
            return ret;
        }

        // 3. 交易Token就是
        ret = jsonObject.get("res").getAsString();
        // res is read with getAsString, so a JSON string such as "abc" yields abc without quotes.
        return ret;
    }

    /**
     * 获取交易的Token
     *
     * @return
     */
    private String GetBusinessToken() {
        // Retrofit form of the token fetch; every failure returns the empty string.
        String userToken = TokenManager.getInstance().UserToken();
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().GetBusinessToken(userToken);

        retrofit2.Response<HttpResponse<Object>> response = null;
        try {
            response = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        if (!response.isSuccessful()) {
            return "";
        }

        if (response.body().errCode != 0) {
            return "";
        }

        // res is returned as JSON text, so a string value keeps its quotes: a res of abc comes
        // back as "abc" with quotes, unlike GeBusinessToken.
        return mGson.toJson(response.body().res);
    }

    /******************************************************************
     * 微信VIP支付的回调
     ******************************************************************/
    public PayWXRsp GetPayWXRsp() {
        // Null if WXPrePay2 never succeeded, its last attempt failed or ClearPayWXRsp was called.
        return payWXRsp;
    }

    public void ClearPayWXRsp() {
        // Clearing lets a later read tell that no fresh VIP order is waiting.
        payWXRsp = null;
    }

    /******************************************************************
     * 微信充值的回调
     ******************************************************************/
    public PayWXRsp GetWXRechargeRsp() {
        // Null if WXRecharge2 never succeeded, its last attempt failed or the field was cleared.
        return WXRechargeRsp;
    }

    public void ClearWXRechargeRsp() {
        // Also called by WXRecharge2 on each of its failure paths.
        WXRechargeRsp = null;
    }

    /******************************************************************
     * 支付宝VIP支付的回调
     ******************************************************************/
    public String GetAliPrePay() {
        // Holds the string res from the last successful AliPrePay, or null.
        return AliPrePay;
    }

    public void ClearAliPrePay() {
        // Also called by AliPrePay on each of its failure paths.
        AliPrePay = null;
    }

    /******************************************************************
     * 支付宝充值的回调
     ******************************************************************/
    public String GetAliRecharge() {
        // Holds the string res from the last successful AliRecharge, or null.
        return AliRecharge;
    }

    public void ClearAliRecharge() {
        // Also called by AliRecharge, including for a null order detail.
        AliRecharge = null;
    }

    /******************************************************************
     * 银联预支付的回调
     ******************************************************************/
    public String GetUnionPayPrePay() {
        // Holds the string res from the last successful UnionPrePay, or null.
        return UnionPayPrePay;
    }

    public void ClearUnionPayPrePay() {
        // Also called by UnionPrePay on each of its failure paths.
        UnionPayPrePay = null;
    }

    /******************************************************************
     * 银联充值的回调
     ******************************************************************/
    public String GetUnionPayCharge() {
        // Holds the string res from the last successful UnionPayRecharge, or null.
        return UnionPayCharge;
    }

    public void ClearUnionPayCharge() {
        // Also called by UnionPayRecharge, including for a null order detail.
        UnionPayCharge = null;
    }
}

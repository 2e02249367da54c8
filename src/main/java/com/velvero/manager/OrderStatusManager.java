/*
 * Tracks one current order and talks to the backend about it: order details, restaurant details,
 * the open-box command and box-state polling. Callers set the ID with SetOrderId first, and every
 * method except OpenBox(String) reads that stored ID. The restaurant ID is taken as the ID's first
 * 8 characters. The older methods send a SESSION cookie through HttpUtil and return the parsed
 * value, or null/false on failure. The methods suffixed 2 pass an RSAEncryptUtils-signed ID to
 * Retrofit. Most of them report failure as an APIResponseErrMsg, with null meaning success.
 * QueryOrderInfo2 and QueryResInfo2 keep their results in order2 and restaurant for the getters.
 */
package com.velvero.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.HttpResponse;
import com.velvero.enity.Order;
import com.velvero.enity.Order2;
import com.velvero.enity.Restaurant;
import com.velvero.utils.Constant;
import com.velvero.utils.RSAEncryptUtils;
import com.velvero.utils.Retrofit2Utils.Retrofit2Utils;
import com.velvero.utils.TextUtlis;
import com.velvero.utils.httpUtil.HttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import retrofit2.Call;

/**
 * 订单状态管理器
 * 请求获取指定ID订单
 * 管理用户当前的订单
 */
public class OrderStatusManager {
    private static OrderStatusManager Instance = null;//单例对象
    /**
     * Starts empty, so every ID check below fails until SetOrderId has been called.
     */
    private String OrderId = "";//当前订单Id
    private static Gson mGson = null;//解析器
    /**
     * Written only by QueryResInfo2 on success and read through GetCurrentRestaurant. QueryResInfo
     * returns its result through a local variable and leaves this field untouched.
     */
    private Restaurant restaurant;     //订单对应的餐厅
    /**
     * Written only by QueryOrderInfo2 on success and read through GetOrder2.
     */
    private Order2 order2;   //当前最新的订单

    /**
     * 获取单例
     */
    public static OrderStatusManager getInstance() {
        if (Instance == null) {
            Instance = new OrderStatusManager();
            mGson = new Gson();
        }
        return Instance;
    }

    /**
     * 设置当前订单Id
     */
    public void SetOrderId(String OrderId) {
        // Trimming keeps stray whitespace out of both the URL path and the signed value built from
        // this ID. For example, " ABC " is stored as "ABC".
        this.OrderId = OrderId.trim();
    }

    /**
     * 请求订单信息
     */
    public Order QueryOrderInfo() {

        Order order = null;
        // Both tests reject only the empty string. An all-space argument is already empty after
        // the trim in SetOrderId.
        if (OrderId.isEmpty() || OrderId.equals(""))   //用户订单ID无效
            return order;
        //获取合法的SessionId
        String SessionId = SessionIdManager.getInstance().InspectAndGetSesionId();
        Logger.d("获取到SessionID");
        Map<String, String> SessionHeaderMap = new HashMap<>();
        // The session-style calls authenticate with a header of the form Cookie: SESSION=<id>.
        SessionHeaderMap.put("Cookie", "SESSION=" + SessionId);
        Response response = null;
        try {
            String url = String.format("%s%s%s", Constant.domain, Constant.QueryOrderInfo, OrderId);
            //发送HTTPS请求
            response = HttpUtil.GetSync(url, SessionHeaderMap);
        } catch (IOException e) {
            Logger.d("查询订单信息的HTTPS抛出异常");
            e.printStackTrace();
            return order;
        }
        // A failed reply is closed because its body is never read. Only a 2xx reply refreshes the
        // session's last-use time.
        if (!response.isSuccessful()) {//请求失败
            Logger.d("查询订单信息的HTTPS没有成功");
            response.close();
            return order;
        }
        //更新SessionId最后使用时间
        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();
        JsonObject jsonObject = null;
        try {
            //解析请求返回的json
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            Logger.d("解析查询单信息抛出异常:"+e.toString());
            e.printStackTrace();
            return order;
        }
        Logger.d("获取查询订单信息:" + jsonObject);
        jsonObject.get("errCode").getAsInt();
        String errMsg = jsonObject.get("errMsg").getAsString();
        // Only an errMsg of exactly "success" counts. Any other message returns null.
        if (!errMsg.equals("success")) {
            Logger.d("查询订单信息失败:" + errMsg);
            return order;
        }
        // res must be a JSON object; it is taken with getAsJsonObject before being bound to Order.
        order = mGson.fromJson(jsonObject.get("res").getAsJsonObject(), Order.class);
        return order;
    }

    /**
     * 查询订单信息
     */
    public APIResponseErrMsg QueryOrderInfo2(){
        // An empty ID returns null, the same value that signals success, and leaves order2
        // unchanged.
        if (OrderId.isEmpty() || OrderId.equals(""))   //用户订单ID无效
            return null;
        // The request carries the signed ID from RSAEncryptUtils rather than the raw ID. An empty
        // sign is reported with the SignErr code and an empty message.
        String sign = RSAEncryptUtils.GenerateEncryptParamas(OrderId);
        if(TextUtlis.isEmpty(sign)){
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(APIResponseErrManager.SignErr,"");
        }
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().QueryOrderInfo(TokenManager.getInstance().UserToken(),sign);
        retrofit2.Response<HttpResponse<Object>> response=null;
        try {
            response=call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }
        if(!response.isSuccessful())//后台服务器未正常响应
            return APIResponseErrManager.getInstance().GetResponseErr();
        else if(response.body().errCode!=0) //API接口错误
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(response.body().errCode,response.body().errMsg);
        // res arrives as Gson's generic map because the response is typed HttpResponse<Object>.
        // Round-tripping it through JSON binds it to Order2, which replaces the previous order2.
        order2 = mGson.fromJson(mGson.toJson(response.body().res), Order2.class);
        return null;
    }


    /**
     * 请求餐厅的信息
     */
    public Restaurant QueryResInfo() {

        Restaurant restaurant = null;
        // The ID must be at least 17 characters, and its first 8 form the restaurant ID. For
        // example, "12345678ABCDEFGHI" queries restaurant "12345678".
        if (OrderId.isEmpty() || OrderId.equals("") || OrderId.length() < 17)   //用户订单ID无效
            return restaurant;
        //获取合法的SessionId
        String SessionId = SessionIdManager.getInstance().InspectAndGetSesionId();
        Logger.d("获取到SessionID");
        Map<String, String> SessionHeaderMap = new HashMap<>();
        SessionHeaderMap.put("Cookie", "SESSION=" + SessionId);
        Response response = null;
        try {
            String url = String.format("%s%s%s", Constant.domain, Constant.QueryResInfo, OrderId.substring(0, 8));
            //发送HTTPS请求
            response = HttpUtil.GetSync(url, SessionHeaderMap);
        } catch (IOException e) {
            Logger.d("查询餐厅信息抛出异常");
            e.printStackTrace();
            return restaurant;
        }
        if (!response.isSuccessful()) {//请求失败
            Logger.d("查询餐厅信息的HTTPS没有成功");
            response.close();
            return restaurant;
        }
        //更新SessionId最后使用时间
        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();
        JsonObject jsonObject = null;
        try {
            //解析请求返回的json
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            Logger.d("解析查询餐厅信息抛出异常:"+e.toString());
            e.printStackTrace();
            return restaurant;
        }
        Logger.d("获取查询餐厅信息:" + jsonObject);
        jsonObject.get("errCode").getAsInt();
        String errMsg = jsonObject.get("errMsg").getAsString();
        if (!errMsg.equals("success")) {
            Logger.d("查询餐厅信息失败:" + errMsg);
            return restaurant;
        }
        restaurant = mGson.fromJson(jsonObject.get("res").getAsJsonObject(), Restaurant.class);
        return restaurant;
    }

    /**
     * 查询餐厅信息
     */
    public APIResponseErrMsg QueryResInfo2(){
        if (OrderId.isEmpty() || OrderId.equals(""))   //用户订单ID无效
        {
            return null;
        }
        // Takes the restaurant ID as the first 8 characters of the stored order ID. Only emptiness
        // is checked beforehand, not the 17-character length that QueryResInfo requires.
        String ResId=OrderId.substring(0,8);
        String sign = RSAEncryptUtils.GenerateEncryptParamas(ResId);
        if(TextUtlis.isEmpty(sign)){
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(APIResponseErrManager.SignErr,"");
        }
        // This call carries only the signed restaurant ID, with no user token.
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().GetResByResid(sign);
        // The whole exchange sits in one try block. Any exception, including one raised while
        // reading the body or converting res, is reported as a network connection error.
        try {
            retrofit2.Response<HttpResponse<Object>> response =call.execute();
            if(!response.isSuccessful()){//服务器没有正常响应
                return APIResponseErrManager.getInstance().GetResponseErr();
            }else if(response.body().errCode!=0){//请求API错误
                return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(response.body().errCode,response.body().errMsg);
            }
            // Stores the result in the field so GetCurrentRestaurant can return it. Any failure
            // leaves the previous restaurant in place.
            restaurant=mGson.fromJson(mGson.toJson(response.body().res),Restaurant.class);
        } catch (Exception e) {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }
        return null;
    }


    /**
     * 发送打开柜子命令
     */
    public boolean OpenBox(String OrderId) {

        boolean status = false;
        // Uses its own OrderId parameter, which shadows the field, so this method can target an ID
        // other than the current one.
        if (OrderId.isEmpty())   //用户订单ID无效
            return status;
        //获取合法的SessionId
        String SessionId = SessionIdManager.getInstance().InspectAndGetSesionId();
        Logger.d("获取到SessionID");
        Map<String, String> SessionHeaderMap = new HashMap<>();
        SessionHeaderMap.put("Cookie", "SESSION=" + SessionId);
        Response response = null;
        try {
            String url = String.format("%s%s%s", Constant.domain, Constant.OpenBox, OrderId);
            //发送HTTPS请求
            response = HttpUtil.GetSync(url, SessionHeaderMap);
        } catch (IOException e) {
            Logger.d("发送开柜命令HTTPS请求抛出异常");
            e.printStackTrace();
            return status;
        }
        if (!response.isSuccessful()) {//请求失败
            Logger.d("发送开柜命令HTTPS没有成功");
            response.close();
            return status;
        }
        //更新SessionId最后使用时间
        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();
        JsonObject jsonObject = null;
        try {
            //解析请求返回的json
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            Logger.d("解析发送开柜命令信息抛出异常:"+e.toString());
            e.printStackTrace();
            return status;
        }
        Logger.d("获取发送开柜命令信息:" + jsonObject);
        jsonObject.get("errCode").getAsInt();
        String errMsg = jsonObject.get("errMsg").getAsString();
        if (!errMsg.equals("success")) {
            Logger.d("发送开柜命令信息失败:" + errMsg);
            return status;
        }
        // The outcome is the boolean in res. A false res and every failure path above both return
        // false.
        status = jsonObject.get("res").getAsBoolean();
        return status;
    }

    /**
     * 打开柜子
     */
    public APIResponseErrMsg OpenBox2(){
        // Signs the stored ID; an empty sign is reported with the SignErr code.
        String sign= RSAEncryptUtils.GenerateEncryptParamas(OrderId);
        if(TextUtlis.isEmpty(sign)){
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(APIResponseErrManager.SignErr,"");
        }
        Call<HttpResponse<Object>> call=Retrofit2Utils.getInstance().OpenBox(TokenManager.getInstance().UserToken(),sign);
        retrofit2.Response<HttpResponse<Object>> response =null;
        try {
            response=call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }
        if(!response.isSuccessful()){//后台服务器没有正常响应
            return APIResponseErrManager.getInstance().GetResponseErr();
        }else if(response.body().errCode !=0)    //API错误
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(response.body().errCode,response.body().errMsg);
        // A true res yields null, meaning success. A false res becomes an error with code -1 and
        // an empty message, i.e. GetAPIResponseErrMsg(-1, "").
        Boolean isSendSuccess=mGson.fromJson(mGson.toJson(response.body().res),boolean.class);
        return isSendSuccess?null:APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1,"");
    }


    /**
     * 查询柜子状态
     */
    public boolean LoopBoxStatus(String orderId) {

        boolean status = false;
        // The stored ID set by SetOrderId drives both this check and the URL built below.
        if (OrderId.isEmpty())   //用户订单ID无效
            return status;
        //获取合法的SessionId
        String SessionId = SessionIdManager.getInstance().InspectAndGetSesionId();
        Logger.d("获取到SessionID");
        Map<String, String> SessionHeaderMap = new HashMap<>();
        SessionHeaderMap.put("Cookie", "SESSION=" + SessionId);
        Response response = null;
        try {
            String url = String.format("%s%s%s", Constant.domain, Constant.LoopBox, OrderId);
            //发送HTTPS请求
            response = HttpUtil.GetSync(url, SessionHeaderMap);
        } catch (IOException e) {
            Logger.d("查询柜子状态HTTPS请求抛出异常");
            e.printStackTrace();
            return status;
        }
        if (!response.isSuccessful()) {//请求失败
            Logger.d("查询柜子状态HTTPS没有成功");
            response.close();
            return status;
        }
        //更新SessionId最后使用时间
        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();
        JsonObject jsonObject = null;
        try {
            //解析请求返回的json
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            Logger.d("解析查询柜子状态信息抛出异常:" + e.toString());
            e.printStackTrace();
            return status;
        }
        Logger.d("获取查询柜子状态信息:" + jsonObject);
        jsonObject.get("errCode").getAsInt();
        String errMsg = jsonObject.get("errMsg").getAsString();
        if (!errMsg.equals("success")) {
            Logger.d("查询柜子状态信息失败:" + errMsg);
            return status;
        }
        // Returns res as a boolean. Every failure path yields false as well, so false also covers
        // "state unknown".
        status = jsonObject.get("res").getAsBoolean();
        return status;
    }

    /**
     * 请求柜子状态
     */
    public boolean LoopBoxStatus2(){
        // Every failure, from an empty ID through a non-zero errCode, returns false. A polling
        // caller therefore sees the same value for an error as for a false state.
        if(OrderId.isEmpty())//用户订单ID无效
            return false;
        String sign= RSAEncryptUtils.GenerateEncryptParamas(OrderId);
        if(TextUtlis.isEmpty(sign)){
            return false;
        }
        // Only the signed order ID is sent, with no user token.
        Call<HttpResponse<Object>> call=Retrofit2Utils.getInstance().LoopBox(sign);
        retrofit2.Response<HttpResponse<Object>> response=null;
        try {
            response =call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if(!response.isSuccessful())    //后台服务器未正常响应
            return false;
        else if(response.body().errCode!=0) //API错误
            return false;
        // The JSON round trip converts the generic value in res to a primitive boolean.
        return mGson.fromJson(mGson.toJson(response.body().res),boolean.class);
    }

    //获取当前的餐厅
    public Restaurant GetCurrentRestaurant(){
        // Returns the restaurant stored by QueryResInfo2, or null until that method first
        // succeeds.
        return restaurant;
    }

    public Order2 GetOrder2(){
        // Returns the order stored by QueryOrderInfo2, or null until that method first succeeds.
        return order2;
    }
}

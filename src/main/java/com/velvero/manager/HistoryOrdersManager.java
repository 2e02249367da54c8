/*
 * Fetches the user's order data from the backend in two ways. QueryOrders sends a session cookie
 * over HttpUtil and returns the parsed list directly, with null on any failure. QueryHistoryOrders
 * and UntakedOrderCount use Retrofit calls authenticated with the user token. QueryHistoryOrders
 * keeps its list in a static field that GetHistoryOrders hands back, so the query must run before
 * the getter has anything to return.
 */
package com.velvero.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.HttpResponse;
import com.velvero.enity.Order;
import com.velvero.utils.Constant;
import com.velvero.utils.Retrofit2Utils.Retrofit2Utils;
import com.velvero.utils.httpUtil.HttpUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import retrofit2.Call;

/**
 * 历史订单管理器
 */

public class HistoryOrdersManager {

    private static HistoryOrdersManager Instance = null;//单例对象
    /**
     * Static and assigned only inside getInstance, together with Instance, so every method below
     * depends on getInstance having run first.
     */
    private static Gson mGson = null;//解析器

    /**
     * Filled only when QueryHistoryOrders succeeds, and stays null until then. A later failed
     * query leaves the last successful list in place.
     */
    private static List<Order> HistoryOrders = null;//历史订单列表


    private HistoryOrdersManager() {

    }


    public static HistoryOrdersManager getInstance() {
        if (Instance == null) {
            Instance = new HistoryOrdersManager();
            mGson = new Gson();
        }
        return Instance;
    }

    /**
     * 请求用户订单列表
     */
    public List<Order> QueryOrders() {

        // Stays null on every failure path: no valid session, an exception while sending, a
        // non-2xx status, an unreadable body, or an errMsg other than "success".
        List<Order> orders = null;
        //获取合法的SessionIdMap
        Map<String, String> SessionMap = SessionIdManager.getInstance().GetSessionMapCookie();
        if (SessionMap == null) {//无合法的本地SessionId
            return orders;
        }
        Response response = null;
        try {
            String url = String.format("%s%s", Constant.domain, Constant.Orders);
            //发送HTTPS请求
            response = HttpUtil.GetSync(url, SessionMap);
        } catch (IOException e) {
            Logger.d("查询用户订单列表的HTTPS请求抛出异常");
            e.printStackTrace();
            return orders;
        }
        // A failed reply is closed because its body is never read. Only a 2xx reply goes on to
        // refresh the session's last-use time and have its body consumed by string().
        if (!response.isSuccessful()) {//请求失败
            Logger.d("查询用户订单列表的HTTPS请求没有成功");
            response.close();
            return orders;
        }
        //更新SessionId最后使用时间
        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();
        JsonObject jsonObject = null;
        try {
            //解析请求返回的json
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);
        } catch (IOException e) {
            Logger.d("解析查询用户订单列表信息抛出异常:"+e.toString());
            e.printStackTrace();
            return orders;
        }
        Logger.d("获取查询用户订单列表信息:" + jsonObject);
        jsonObject.get("errCode").getAsInt();
        String errMsg = jsonObject.get("errMsg").getAsString();
        // Success is decided solely by errMsg being exactly "success". Any other message returns
        // null.
        if (!errMsg.equals("success")) {
            Logger.d("查询用户订单列表失败:" + errMsg);
            return orders;
        }
        //解析订单Json列表
        orders = mGson.fromJson(jsonObject.get("res"), new TypeToken<List<Order>>() {}.getType());
        return orders;
    }

    /**
     * 查询历史订单列表
     */
    public APIResponseErrMsg QueryHistoryOrders(){
        // execute() is synchronous, so the calling thread blocks until the reply or an exception
        // arrives.
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().HistoryOrder(TokenManager.getInstance().UserToken());
        retrofit2.Response<HttpResponse<Object>> response =null;
        try {
            response=call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }
        // Each failure kind maps to an error object from APIResponseErrManager. Null is the
        // success signal, and the list itself is read afterwards through GetHistoryOrders.
        if(!response.isSuccessful()){//后台服务器没有正常响应
            return APIResponseErrManager.getInstance().GetResponseErr();
        }
        else if(response.body().errCode!=0){//API错误
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(response.body().errCode,response.body().errMsg);
        }
        // res is declared as Object, so Gson has already turned it into generic maps and lists.
        // Writing it back to JSON and parsing with a TypeToken rebinds it as List<Order>.
        HistoryOrders=mGson.fromJson(mGson.toJson(response.body().res),new TypeToken<List<Order>>() {}.getType());
        return null;
    }

    /**
     * 请求未取走的订单数量
     */
    public Integer UntakedOrderCount(){
        Call<HttpResponse<Object>> call=Retrofit2Utils.getInstance().UnTakedOrder(TokenManager.getInstance().UserToken());
        retrofit2.Response<HttpResponse<Object>> response =null;
        try {
            response=call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure returns 0, which looks the same to the caller as a real count of zero.
            return 0;
        }
        if(!response.isSuccessful()){//后台服务器没有正常响应
            return 0;
        }else if(response.body().errCode!=0)    //API错误
            return 0;
        // Uses the same JSON round trip, converting the generic number held in res into an int.
        return mGson.fromJson(mGson.toJson(response.body().res),int.class);
    }

    /**
     * 获得历史订单列表
     */
    public List<Order> GetHistoryOrders(){
        return HistoryOrders;
    }

}

/*
 * Owns the Retrofit2Service for the newer endpoints and exposes one pass-through method per
 * endpoint. Each method returns the unexecuted Call, so the caller chooses execute or enqueue.
 * getInstance is the single entry: it builds the service on first use and rebuilds it whenever
 * Constant.domain no longer equals the base URL it was built with. Code that changes domain should
 * therefore fetch a fresh instance rather than keep an old one.
 */
package com.velvero.utils.Retrofit2Utils;

import com.velvero.enity.HttpResponse;
import com.velvero.enity.LoginReq;
import com.velvero.enity.OrderId_Detail;
import com.velvero.enity.Submitorder2;
import com.velvero.enity.User;
import com.velvero.enity.UserReq;
import com.velvero.utils.Constant;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 新接口的入口: a Retrofit on Constant.domain with Gson; built again when Constant.domain changes.
 */
public class Retrofit2Utils {

    /**
     * Replaced, not mutated, when the domain changes, so callers holding the previous object keep
     * talking to the previous server.
     */
    private static Retrofit2Utils Instance;

    private final String mBaseUrl;
    private final Retrofit2Service mService;

    private Retrofit2Utils(String baseUrl) {
        mBaseUrl = baseUrl;
        // Retrofit.Builder.baseUrl throws IllegalArgumentException unless the URL ends with '/',
        // so Constant.domain must keep its trailing slash. The relative paths in Retrofit2Service
        // are resolved against it.
        mService = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Retrofit2Service.class);
    }

    /**
     * Synchronized so two threads cannot both see a stale instance and build two; the check and
     * the assignment both happen under the class lock.
     */
    public static synchronized Retrofit2Utils getInstance() {
        // Example: the instance is built with root A and domain is then set to root B. The next
        // call finds A not equal to B and builds a new instance on B, and later calls reuse it
        // until domain changes again. A null domain makes the builder reject the URL.
        if (Instance == null || !Instance.mBaseUrl.equals(Constant.domain))
            Instance = new Retrofit2Utils(Constant.domain);
        return Instance;
    }

    /**
     * A returned Call is single-use: executing the same one twice throws IllegalStateException, so
     * request a new Call for each attempt.
     */
    public Call<HttpResponse<Object>> GetPublickey() {
        return mService.GetPublickey();
    }

    public Call<HttpResponse<Object>> Login(String Sign, LoginReq loginReq) {
        return mService.Login(Sign, loginReq);
    }

    public Call<HttpResponse<Object>> CreateUser(String Sign, UserReq userReq) {
        return mService.CreateUser(Sign, userReq);
    }

    public Call<HttpResponse<Object>> Loginout(String Token) {
        return mService.Loginout(Token);
    }

    public Call<HttpResponse<Object>> GetUserinfoByuid(String Token) {
        return mService.GetUserinfoByuid(Token);
    }

    public Call<HttpResponse<Object>> RefreshToken(User user, String Sign) {
        return mService.RefreshToken(user, Sign);
    }

    public Call<HttpResponse<Object>> SendValidatecide(String Sign) {
        return mService.SendValidatecide(Sign);
    }

    public Call<HttpResponse<Object>> VerifyCode(String Sign) {
        return mService.VerifyCode(Sign);
    }

    public Call<HttpResponse<Object>> UpdatePhone(String Token, String Sign) {
        return mService.UpdatePhone(Token, Sign);
    }

    public Call<HttpResponse<Object>> UpdatePushId(String Token, String Sign) {
        return mService.UpdatePushId(Token, Sign);
    }

    public Call<HttpResponse<Object>> GetCitys() {
        return mService.GetCitys();
    }

    public Call<HttpResponse<Object>> GetReshome(String Token, String Sign) {
        return mService.GetReshome(Token, Sign);
    }

    public Call<HttpResponse<Object>> GetMenuInfoByResId(String Sign) {
        return mService.GetMenuInfoByResId(Sign);
    }

    public Call<HttpResponse<Object>> GetMenuTag(String Sign) {
        return mService.GetMenuTag(Sign);
    }

    public Call<HttpResponse<Object>> SubmitOrder(String Token, String Sign, Submitorder2 meals) {
        return mService.SubmitOrder(Token, Sign, meals);
    }

    public Call<HttpResponse<Object>> DeductionOperation(String Token, String Sign) {
        return mService.DeductionOperation(Token, Sign);
    }

    public Call<HttpResponse<Object>> QueryOrderInfo(String Token, String Sign) {
        return mService.QueryOrderInfo(Token, Sign);
    }

    public Call<HttpResponse<Object>> GetResByResid(String Sign) {
        return mService.GetResByResid(Sign);
    }

    public Call<HttpResponse<Object>> OpenBox(String Token, String Sign) {
        return mService.OpenBox(Token, Sign);
    }

    public Call<HttpResponse<Object>> LoopBox(String Sign) {
        return mService.LoopBox(Sign);
    }

    public Call<HttpResponse<Object>> BalancePay(String Token) {
        return mService.BalancePay(Token);
    }

    public Call<HttpResponse<Object>> ValidateOrder(String Token) {
        return mService.ValidateOrder(Token);
    }

    public Call<HttpResponse<Object>> ThirdPrePay(String Token, int platform) {
        return mService.ThirdPrePay(Token, platform);
    }

    public Call<HttpResponse<Object>> Recharge(String Token, OrderId_Detail orderId_detail) {
        return mService.Recharge(Token, orderId_detail);
    }

    public Call<HttpResponse<Object>> GetBusinessToken(String Token) {
        return mService.GetBusinessToken(Token);
    }

    public Call<HttpResponse<Object>> HistoryOrder(String Token) {
        return mService.HistoryOrder(Token);
    }

    public Call<HttpResponse<Object>> UnTakedOrder(String Token) {
        return mService.UnTakedOrder(Token);
    }
}

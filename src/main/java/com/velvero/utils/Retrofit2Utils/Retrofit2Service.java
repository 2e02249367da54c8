/*
 * Declares the newer endpoints as a Retrofit interface; Retrofit2Utils builds the implementation
 * against Constant.domain and resolves these relative paths onto it. Every call returns a Call of
 * HttpResponse<Object>, so the payload arrives as Gson's generic maps, lists and doubles and each
 * caller converts it. Token and Sign travel as request headers. Several GET endpoints take no
 * query or path parameter, so Sign is the only value the caller supplies.
 */
package com.velvero.utils.Retrofit2Utils;

import com.velvero.enity.HttpResponse;
import com.velvero.enity.LoginReq;
import com.velvero.enity.OrderId_Detail;
import com.velvero.enity.Submitorder2;
import com.velvero.enity.User;
import com.velvero.enity.UserReq;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 新接口 (api_v2): the token travels in header "Token", the sign in header "Sign".
 */
public interface Retrofit2Service {

    /**
     * This and GetCitys are the only endpoints sent with neither a Token nor a Sign header.
     */
    @GET("api/v2/publickey")
    Call<HttpResponse<Object>> GetPublickey();

    /**
     * The body is serialized to JSON by the Gson converter that Retrofit2Utils installs, and Sign
     * rides alongside as a header.
     */
    @POST("api/v2/login")
    Call<HttpResponse<Object>> Login(@Header("Sign") String Sign, @Body LoginReq loginReq);

    @POST("api/v2/user/create")
    Call<HttpResponse<Object>> CreateUser(@Header("Sign") String Sign, @Body UserReq userReq);

    @GET("api/v2/logout")
    Call<HttpResponse<Object>> Loginout(@Header("Token") String Token);

    @GET("api/v2/user/info")
    Call<HttpResponse<Object>> GetUserinfoByuid(@Header("Token") String Token);

    /**
     * Here the body comes first and the header second, unlike the other signed calls. Retrofit
     * maps arguments by annotation, so the order matters only to callers.
     */
    @POST("api/v2/token/refresh")
    Call<HttpResponse<Object>> RefreshToken(@Body User user, @Header("Sign") String Sign);

    @GET("api/v2/sms/send")
    Call<HttpResponse<Object>> SendValidatecide(@Header("Sign") String Sign);

    @GET("api/v2/sms/verify")
    Call<HttpResponse<Object>> VerifyCode(@Header("Sign") String Sign);

    @GET("api/v2/user/phone")
    Call<HttpResponse<Object>> UpdatePhone(@Header("Token") String Token, @Header("Sign") String Sign);

    @GET("api/v2/user/pushid")
    Call<HttpResponse<Object>> UpdatePushId(@Header("Token") String Token, @Header("Sign") String Sign);

    @GET("api/v2/cities")
    Call<HttpResponse<Object>> GetCitys();

    @GET("api/v2/restaurants/home")
    Call<HttpResponse<Object>> GetReshome(@Header("Token") String Token, @Header("Sign") String Sign);

    @GET("api/v2/menu")
    Call<HttpResponse<Object>> GetMenuInfoByResId(@Header("Sign") String Sign);

    @GET("api/v2/menu/tags")
    Call<HttpResponse<Object>> GetMenuTag(@Header("Sign") String Sign);

    @POST("api/v2/order/submit")
    Call<HttpResponse<Object>> SubmitOrder(@Header("Token") String Token, @Header("Sign") String Sign, @Body Submitorder2 meals);

    @GET("api/v2/order/deduction")
    Call<HttpResponse<Object>> DeductionOperation(@Header("Token") String Token, @Header("Sign") String Sign);

    @GET("api/v2/order/info")
    Call<HttpResponse<Object>> QueryOrderInfo(@Header("Token") String Token, @Header("Sign") String Sign);

    @GET("api/v2/restaurant")
    Call<HttpResponse<Object>> GetResByResid(@Header("Sign") String Sign);

    @GET("api/v2/box/open")
    Call<HttpResponse<Object>> OpenBox(@Header("Token") String Token, @Header("Sign") String Sign);

    @GET("api/v2/box/status")
    Call<HttpResponse<Object>> LoopBox(@Header("Sign") String Sign);

    @POST("api/v2/pay/balance")
    Call<HttpResponse<Object>> BalancePay(@Header("Token") String Token);

    @POST("api/v2/pay/validate")
    Call<HttpResponse<Object>> ValidateOrder(@Header("Token") String Token);

    /**
     * platform is appended as a query string. For example, passing ThirdPayType.Ali.getType() adds
     * platform=2 to the URL.
     */
    @POST("api/v2/pay/prepay")
    Call<HttpResponse<Object>> ThirdPrePay(@Header("Token") String Token, @Query("platform") int platform);

    @POST("api/v2/recharge")
    Call<HttpResponse<Object>> Recharge(@Header("Token") String Token, @Body OrderId_Detail orderId_detail);

    @GET("api/v2/business/token")
    Call<HttpResponse<Object>> GetBusinessToken(@Header("Token") String Token);

    @GET("api/v2/orders/history")
    Call<HttpResponse<Object>> HistoryOrder(@Header("Token") String Token);

    @GET("api/v2/orders/untaken")
    Call<HttpResponse<Object>> UnTakedOrder(@Header("Token") String Token);
}

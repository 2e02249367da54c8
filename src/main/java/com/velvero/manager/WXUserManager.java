/*
 * Logs a user in through WX OAuth. A temporary code is exchanged for access and refresh tokens,
 * which are stored in t_wechat_token; the stored token is then used to fetch the user's profile
 * into t_user_info. RequestWXUserInfo(String) chains the two steps and stops at the first failure,
 * while the no-argument overload works alone once a token row exists. getInstance assigns the Gson
 * field, so it must run before any request method, and every database access ends with close and
 * DBHelper.Unlock.
 */
package com.velvero.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.velvero.utils.Constant;
import com.velvero.utils.httpUtil.HttpUtil;
import com.velvero.utils.sqliteUtil.DBHelper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Response;

public class WXUserManager {

    private static WXUserManager Instance;

    /**
     * The static string constants below are set when the class loads, so they are ready before
     * this body runs; mGson and reentrantLock are assigned only here.
     */
    public static WXUserManager getInstance(){

        if(Instance == null){
            Instance = new WXUserManager();
            mGson = new Gson();
            reentrantLock = new ReentrantLock();
        }
        return Instance;
    }

//     静态变量：主要作为请求WX服务器出错返回时Json解析用
    private static String RequestWXReturnErr = "errcode";
    private static String JSONTOKEN = "access_token";
    private static String JSONREFRESHTOKEN = "refresh_token";
    private static String JSONOPENID = "openid";
    private static String JSONUNIONID = "unionid";

    private static String AccessToken;
    private static String RefreshToken;
    private static String TmpCode;
//  用于将Json字符串转成Json对象
    private static Gson mGson;
    private static ReentrantLock reentrantLock;

    private WXUserManager() {
    }

    /**
     * If the token exchange fails, false is returned and no profile request is made.
     */
    public boolean RequestWXUserInfo(String tmpCode){
        if(!RequestToken(tmpCode))
            return false;
        return RequestWXUserInfo();
    }

    // 首次使用微信授权登录时请求全流程成功即返回True否则返回False
    public boolean RequestToken(String tmpCode)
    {
        String url;
        url = String.format(Constant.WX_Token,Constant.AppId,Constant.AppSecretId,tmpCode);
//      请求用户在微信服务器上的相关令牌信息
        Response res;
        try {
            // The exchange is a blocking call, so it must not run on a thread that cannot wait for
            // network I/O.
            res = HttpUtil.GetSync(url,null);
            if(!res.isSuccessful()) {
//              服务器给出反应，但请求失败
                Logger.d("获取微信的Token的HTTPS没有成功");
                res.close();
                return false;
            }
        } catch (IOException e) {
//          服务器未给出反应
            Logger.d("获取微信Token的HTTPS请求抛出异常");
            e.printStackTrace();
            return false;
        }
//      如果服务器给出反应，尝试将数据进行JSON解析
        JsonObject jsonObject;
        try {
            // The body is read once here; only IOException is caught, so a body that is not valid
            // JSON surfaces as a runtime exception from Gson.
            jsonObject = mGson.fromJson(res.body().string(), JsonObject.class);
            Logger.d("请求微信Token获得数据返回:"+ jsonObject);
        } catch (IOException e) {
            Logger.d("获取微信Token的JSON解析抛出异常");
            e.printStackTrace();
            return false;
        }
        // A successful HTTP response can still carry an "errcode" field. Its absence, with a
        // unionid present, is the success test.
        JsonElement errCode = jsonObject.get(RequestWXReturnErr);
        if(errCode == null && jsonObject.get(JSONUNIONID) != null){
//          微信返回给出的Json与预定相符 进行数据解析 进行存储
            String AccessToken = jsonObject.get(JSONTOKEN).getAsString();
            String RefreshToken = jsonObject.get(JSONREFRESHTOKEN).getAsString();
            String OpenId = jsonObject.get(JSONOPENID).getAsString();
            String UnionId = jsonObject.get(JSONUNIONID).getAsString();
            // The validity columns hold absolute expiry times in Unix seconds: at now = 1000000
            // the token expires at 1007200 and the refresh token at 3592000.
            long CurrentTimeSecond =  System.currentTimeMillis() / 1000;
            SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();
            // Deleting first keeps at most one token row, which the readers below fetch with an
            // unordered SELECT.
            db.execSQL("DELETE FROM t_wechat_token");
//          Token有效期7200秒，刷新Token有效期2592000秒（30天）
            db.execSQL("INSERT INTO t_wechat_token (WX_TOKEN,WX_TOKEN_VALIDTIME,WX_REFRESH_TOKEN,WX_REFRESH_TOKEN_VALIDTIME,WX_OPENID,WX_UNIONID) VALUES (?,?,?,?,?,?)",
                    new Object[]{AccessToken, 7200 + CurrentTimeSecond, RefreshToken, 2592000 + CurrentTimeSecond, OpenId, UnionId});
            db.close();
            DBHelper.Unlock();
        }
        else{
//            微信可能返回了错误码
            Logger.d("获取Token时微信返回错误:"+ jsonObject);
            return false;
        }
        return true;
    }


    public boolean RequestWXUserInfo(){
        SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();
        Cursor TokenCursor = db.rawQuery("SELECT * FROM t_wechat_token", null);
        // Only the first row is read, which is the single row RequestToken leaves behind.
        if (TokenCursor.moveToNext()) {
            String AccessToken = TokenCursor.getString(TokenCursor.getColumnIndex("WX_TOKEN"));
            long TokenValidTime = TokenCursor.getLong(TokenCursor.getColumnIndex("WX_TOKEN_VALIDTIME"));
            long RefreshTokenValidTime = TokenCursor.getLong(TokenCursor.getColumnIndex("WX_REFRESH_TOKEN_VALIDTIME"));
            TokenCursor.getString(TokenCursor.getColumnIndex("WX_REFRESH_TOKEN"));
            String OpenId = TokenCursor.getString(TokenCursor.getColumnIndex("WX_OPENID"));
            TokenCursor.getString(TokenCursor.getColumnIndex("WX_UNIONID"));
            // The cursor, database and DBHelper lock are released before any network call, so none
            // of them is held during HTTP.
            TokenCursor.close();
            db.close();
            DBHelper.Unlock();
            // An expired access token returns false in both branches; the refresh-token check only
            // changes the log message, and the refresh token is not used.
            if (TokenValidTime < (System.currentTimeMillis() / 1000)) {
                if (RefreshTokenValidTime > (System.currentTimeMillis() / 1000)) {
                    Logger.d("用户授权的微信Token失效，刷新Token未失效");
                    return false;
                } else {
                    Logger.d("用户授权获取的微信Token以及刷新Token已经失效");
                    return false;
                }
            } else {
                String WXUserUrl = String.format(Constant.WX_User,AccessToken,OpenId);
                Response res;
                try {
                    res = HttpUtil.GetSync(WXUserUrl,null);
                    if(!res.isSuccessful()){
                        Logger.d("获取用户微信账户信息的HTTPS没有成功");
                        res.close();
                        return false;
                    }
                } catch (IOException e) {
                    Logger.d("获取用户微信账户信息的HTTPS请求抛出异常");
                    e.printStackTrace();
                    return false;
                }
                JsonObject jsonObject;
                try {
                    jsonObject = mGson.fromJson(res.body().string(), JsonObject.class);
                    Logger.d("请求用户微信账户信息获得数据返回:"+ jsonObject);
                } catch (IOException e) {
                    Logger.d("请求用户微信账户信息JSON解析抛出异常");
                    e.printStackTrace();
                    return false;
                }
//              获取到了用户信息
                JsonElement errCode = jsonObject.get(RequestWXReturnErr);
                // As with the token step, the presence of an errcode field marks a failed profile
                // response.
                if (errCode != null) {
                    Logger.d("获取用户微信账户信息返回错误:" + jsonObject);
                    return false;
                } else {
                    Logger.d("获取用户的微信账户信息成功:" + jsonObject);
                    // Each of these fields must be present with a suitable type, or the getAs call
                    // throws out of this method.
                    String openid =  jsonObject.get("openid").getAsString();
                    String nickName = jsonObject.get("nickname").getAsString();
                    int sex = jsonObject.get("sex").getAsInt();
                    String province = jsonObject.get("province").getAsString();
                    String headimgurl = jsonObject.get("headimgurl").getAsString();
                    String unionid = jsonObject.get("unionid").getAsString();
                    ContentValues cValues = new ContentValues();
                    // The openid is stored in the USER_NAME column.
                    cValues.put("USER_NAME",openid);
                    cValues.put("SEX",sex);
                    cValues.put("NICKNAME",nickName);
                    cValues.put("HEADIMGURL",headimgurl);
                    cValues.put("PROVINCE",province);
                    cValues.put("UNIONID",unionid);
                    cValues.put("LAST_ACTIVITY_TIME",(System.currentTimeMillis() / 1000));
                    // The database is reopened because it was closed before the HTTP request.
                    db = DBHelper.GetInstance().getWritableDatabase();
                    // Each success inserts a new row; the result of insert is not checked, so true
                    // means the profile was fetched.
                    db.insert("t_user_info", null,cValues);
                    db.close();
                    DBHelper.Unlock();
                    return true;
                }
            }
        } else {
            // No token row means the user has never logged in, so the method returns false.
            TokenCursor.close();
            db.close();
            DBHelper.Unlock();
        }
        return false;
    }


    /**
     * Reads the single token row if one exists and releases the cursor, database and DBHelper lock
     * on both paths.
     */
    public Map<String,String> QueryTokenAndOpenID() {
        SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();
        Cursor TokenCursor = db.rawQuery("SELECT * FROM t_wechat_token", null);
//       检查是否存在，如果不存在证明用户没有登录过
        if (TokenCursor.moveToNext()) {
            TokenCursor.getString(TokenCursor.getColumnIndex("WX_TOKEN"));
            long TokenValidTime = TokenCursor.getLong(TokenCursor.getColumnIndex("WX_TOKEN_VALIDTIME"));
            TokenCursor.getLong(TokenCursor.getColumnIndex("WX_REFRESH_TOKEN_VALIDTIME"));
            TokenCursor.getString(TokenCursor.getColumnIndex("WX_REFRESH_TOKEN"));
            TokenCursor.getString(TokenCursor.getColumnIndex("WX_OPENID"));
            TokenCursor.getString(TokenCursor.getColumnIndex("WX_UNIONID"));
            if (TokenValidTime > (System.currentTimeMillis() / 1000)) {
            }
            TokenCursor.close();
            db.close();
            DBHelper.Unlock();
        } else {
            TokenCursor.close();
            db.close();
            DBHelper.Unlock();
        }
        return null;
    }
}

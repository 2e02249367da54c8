/*
 * Keeps track of the signed-in user. It logs in, creates accounts, refreshes tokens and updates
 * the phone number against the server, and keeps the resulting user both in the static CurrentUser
 * field and as the single row of the local t_user_info table. Each operation comes in two forms.
 * The older methods call HttpUtil with the SessionIdManager cookie and return a User or the
 * server's errCode. The "2" methods call Retrofit2Utils with an RSA sign and the TokenManager
 * token, and return null on success or an APIResponseErrMsg on failure. Database steps hold the
 * static lock and end with db.close() and DBHelper.Unlock(). Every network call is synchronous and
 * blocks the caller.
 */
package com.velvero.manager.UserManager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.velvero.enity.APIResponseErrMsg;
import com.velvero.enity.HttpResponse;
import com.velvero.enity.LoginReq;
import com.velvero.enity.User;
import com.velvero.enity.UserLoginResponse;
import com.velvero.enity.UserReq;
import com.velvero.manager.APIResponseErrManager;
import com.velvero.manager.SessionIdManager;
import com.velvero.manager.TokenManager;
import com.velvero.utils.Constant;
import com.velvero.utils.RSAEncryptUtils;
import com.velvero.utils.Retrofit2Utils.Retrofit2Utils;
import com.velvero.utils.TextUtlis;
import com.velvero.utils.UniquePsuedoID;
import com.velvero.utils.httpUtil.HttpUtil;
import com.velvero.utils.sharePreferenceUtils.SharePreferenceUtlis;
import com.velvero.utils.sqliteUtil.DBHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Response;

import retrofit2.Call;

/**
 * Process-wide singleton; both the instance and the user state are static, so every caller sees
 * the same CurrentUser.
 */
public class UserManager
{
    /**
     * Created lazily by getInstance on its first call.
     */
    private static UserManager Instance;
    private static Gson mGson;

    /**
     * In-memory copy of the signed-in user, shared by all callers. Successful login, create,
     * refresh, phone update and GetLocalUserInfo set it. ClearUserInfo sets it to null, as do the
     * failure paths of Login2 and RefreshToken.
     */
    private static User CurrentUser;

    /**
     * Serialises reads and writes of t_user_info between the methods of this class.
     * DBHelper.Unlock is called separately once the database is closed.
     */
    private static ReentrantLock reentrantLock = new ReentrantLock();

    /**
     * Private so that instances come only from getInstance.
     */
    private UserManager(){}

    /**
     * The Gson instance is created only together with the first instance, so every method depends
     * on getInstance having run first.
     */
    public static UserManager getInstance()
    {
        if(Instance == null)
        {
            Instance = new UserManager();
            mGson = new Gson();
        }
        return Instance;
    }

    /**
     * Legacy login. It uses the given request or, when that is null, rebuilds one from the newest
     * stored row. It posts the request with the session cookie and parses the JSON envelope, then
     * deserialises "res" into CurrentUser. It returns null when there is no stored user, on an
     * HTTP or IO failure, when errMsg is not "success", or when res is JSON null.
     */
    public User Login(LoginReq loginReq)
    {
        // The database is opened before the branch so that both paths reach the close and unlock
        // that follow it.
        SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();

        if(loginReq == null)
        {
            reentrantLock.lock();
            // Newest row by ID. InsertUser keeps only one row, so this is normally that row.
            Cursor UserInfoCursor = db.rawQuery("SELECT * FROM " + "t_user_info" + " ORDER BY ID DESC LIMIT" + " 0,1", null);

            // Empty table: nothing to log in with. The cursor and database are closed and both
            // locks released before returning null, without any request.
            if(!UserInfoCursor.moveToNext())
            {
                UserInfoCursor.close();
                db.close();
                reentrantLock.unlock();
                DBHelper.Unlock();
                return null;
            }
            reentrantLock.unlock();

            String unionId = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("UNIONID"));
            int AccType = UserInfoCursor.getInt(UserInfoCursor.getColumnIndex("ACCTYPE"));
            UserInfoCursor.close();

            // Only the union id and account type are needed for a login request; for example, a
            // row with UNIONID "u" and ACCTYPE 2 becomes new LoginReq("u", 2).
            loginReq = new LoginReq(unionId, AccType);

        }

        db.close();
        DBHelper.Unlock();

        Map<String, String> SessionHeaderMap = SessionIdManager.getInstance().GetSessionMapCookie();

        JsonObject jsonObject;
        Response response;
        try
        {

            // Synchronous POST to Constant.domain + Constant.Login; an IOException ends the method
            // with null.
            response = HttpUtil.PostSync(Constant.domain + Constant.Login, loginReq, SessionHeaderMap);

            if(!response.isSuccessful())
            {
                Logger.d("提交用户信息登录的HTTPS请求没有成功");
                // A failed response is closed here because its body is never read.
                response.close();
                return null;
            }
        }catch (IOException e)
        {
            Logger.d("提交用户信息登录的HTTPS请求抛出异常");
            e.printStackTrace();
            return null;
        }

        // The session is marked as used only after the server answered successfully.
        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

        try
        {
            // string() reads the OkHttp body to the end and releases it, so it can be read only
            // once.
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);

        }catch (IOException e)
        {
            Logger.d("提交用户信息登录返回的信息抛出异常:" + e.toString());
            e.printStackTrace();
            return null;
        }

        Logger.d("提交用户信息登录的返回信息:" + jsonObject);

        int errCode = jsonObject.get("errCode").getAsInt();
        String ErrMsg = jsonObject.get("errMsg").getAsString();

        // Success is decided by the errMsg text equalling "success", not by errCode.
        if(!ErrMsg.equals("success"))
        {
            Logger.d("提交用户信息登录失败:" + ErrMsg);
            return null;
        }

        JsonElement UserJsonObject = jsonObject.get("res");
        if(UserJsonObject.isJsonNull())
            return null;

        CurrentUser = mGson.fromJson(UserJsonObject, User.class);
        // UpdatePushId returns the current JPush registration id only when the server accepted it.
        // Otherwise it returns an empty string and the push id sent by the server stays on the
        // user.
        String PushId = UpdatePushId(CurrentUser);
        if(!TextUtlis.isEmpty(PushId))
            CurrentUser.setPushId(PushId);
        Logger.d("服务端获取的User对象:" + CurrentUser.toString());
        // an invalid user (id -1) is returned but not stored locally
        if(CurrentUser.getUserId() != -1)
            InsertUser(CurrentUser);

        return CurrentUser;

    }

    /**
     * Token-based login. The request comes from the argument or from the newest stored row, as in
     * Login. On success it saves the access token, syncs the push id, stores the user and sets
     * CurrentUser, then returns null. It also returns null, with CurrentUser null, when no request
     * was given and the table is empty. Every other failure clears CurrentUser and returns an
     * error object.
     */
    public APIResponseErrMsg Login2(LoginReq loginReq)
    {
        SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();

        if(loginReq == null)
        {
            reentrantLock.lock();
            Cursor UserInfoCursor = db.rawQuery("SELECT * FROM " + "t_user_info" + " ORDER BY ID DESC LIMIT" + " 0,1", null);

            if(!UserInfoCursor.moveToNext())
            {
                UserInfoCursor.close();
                db.close();
                reentrantLock.unlock();
                DBHelper.Unlock();
                // Clearing CurrentUser on each failure lets callers that get null back tell this
                // case apart from success through GetCurrentUser.
                CurrentUser = null;
                return null;
            }
            reentrantLock.unlock();

            String unionId = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("UNIONID"));
            int AccType = UserInfoCursor.getInt(UserInfoCursor.getColumnIndex("ACCTYPE"));
            UserInfoCursor.close();

            loginReq = new LoginReq(unionId, AccType);

        }

        db.close();
        DBHelper.Unlock();

        // An empty sign is treated as a signing failure and no request is sent.
        String Sign = RSAEncryptUtils.GenerateEncryptParamas("Android");
        Logger.d("加密后的字符串:" + Sign);
        if(TextUtlis.isEmpty(Sign))
        {
            CurrentUser = null;
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(APIResponseErrManager.SignErr,"");
        }

        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().Login(Sign, loginReq);

        retrofit2.Response<HttpResponse<Object>> result;

        try
        {
            // execute runs the Retrofit call synchronously. Any exception, not only IO, is
            // reported as a network connection error.
            result = call.execute();
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.d(e.getMessage());
            CurrentUser = null;
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }

        // A non-2xx status maps to a generic response error. A 2xx status with a non-zero errCode
        // returns the server's own code and message.
        if(!result.isSuccessful())
        {
            CurrentUser = null;
            return APIResponseErrManager.getInstance().GetResponseErr();
        }
        else if(result.body().errCode != 0)
        {
            CurrentUser = null;
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode, result.body().errMsg);
        }
        else
        {
            Logger.d(String.valueOf(result.body().res));
            // res is declared as Object, so Gson left it as generic maps. Serialising it back to
            // JSON and parsing again turns it into a UserLoginResponse.
            UserLoginResponse ULR = mGson.fromJson(mGson.toJson(result.body().res), UserLoginResponse.class);
            if(ULR == null || ULR.getUser() == null )
            {
                CurrentUser = null;
                return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1,"");
            }
            else
            {
                // The token is saved before UpdatePushId2, because that method sends
                // TokenManager's current token with its request.
                TokenManager.getInstance().SaveToken(ULR.getAccessToken());
                String PushId = UpdatePushId2(ULR.getUser());
                if(!TextUtlis.isEmpty(PushId))
                    ULR.getUser().setPushId(PushId);
                InsertUser(ULR.getUser());
                CurrentUser = ULR.getUser();
                return null;
            }
        }
    }

    /**
     * Legacy account creation. It builds the session cookie itself from InspectAndGetSesionId and
     * posts the request. When errMsg is "success" and res is not null, it stores the returned user
     * locally and returns it. Every failure returns null. CurrentUser is never changed here, and a
     * null request returns null without a request.
     */
    public User CreateUser(UserReq userReq)
    {
        User user = null;
        if(userReq != null)
        {
            String SessionId = SessionIdManager.getInstance().InspectAndGetSesionId();
            Logger.d("获取到的SessionID:" + SessionId);
            Map<String, String> SessionHeaderMap = new HashMap<>();
            // Header built by hand; for example, session id "abc" gives the header Cookie:
            // SESSION=abc.
            SessionHeaderMap.put("Cookie", "SESSION=" + SessionId);

            JsonObject jsonObject;
            Response response;
            try {
                response = HttpUtil.PostSync(Constant.domain + Constant.Create, userReq, SessionHeaderMap);
                if(!response.isSuccessful())
                {
                    Logger.d("提交创建用户信息的HTTPS请求没有成功");
                    response.close();
                    return user;
                }
            } catch (IOException e) {
                Logger.d("提交创建用户的HTTPS请求抛出异常");
                e.printStackTrace();
                return user;
            }

            SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

            try
            {
                jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);

            }catch (IOException e)
            {
                Logger.d("解析创建用户返回的信息抛出异常:" + e.toString());
                e.printStackTrace();
                return user;
            }

            Logger.d("创建用户的返回信息:" + jsonObject);

            int errCode = jsonObject.get("errCode").getAsInt();
            String ErrMsg = jsonObject.get("errMsg").getAsString();

            // A non-success message is only logged; user stays null and is returned as such.
            if(!ErrMsg.equals("success"))
            {
                Logger.d("创建用户失败:" + ErrMsg);
            }
            else
            {
                JsonElement UserJsonObject = jsonObject.get("res");
                if(!UserJsonObject.isJsonNull())
                {
                    user = mGson.fromJson(UserJsonObject, User.class);
                    Logger.d("创建用户后从服务端获取的User对象:" + user.toString());
                    InsertUser(user);
                }
            }
        }

        return user;
    }

    /**
     * Signed account creation using the device pseudo id. On success it saves the token, stores
     * the user and sets CurrentUser, then returns null. Unlike Login2, failures leave CurrentUser
     * as it was and the push id is not synced.
     */
    public APIResponseErrMsg CreateUser2(UserReq userReq)
    {
        if(userReq == null)
            return APIResponseErrManager.getInstance().GetCreateUserInfoNull();

        String Sign = RSAEncryptUtils.GenerateEncryptParamas(UniquePsuedoID.getUniquePsuedoID());
        if(TextUtlis.isEmpty(Sign))
        {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(APIResponseErrManager.SignErr,"");
        }

        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().CreateUser(Sign,userReq);

        retrofit2.Response<HttpResponse<Object>> result;

        try
        {
            result = call.execute();
        }catch (Exception e)
        {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }

        if(!result.isSuccessful())
        {
            return APIResponseErrManager.getInstance().GetResponseErr();
        }
        else if(result.body().errCode != 0)
        {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode, result.body().errMsg);
        }
        else
        {
            UserLoginResponse ULR = mGson.fromJson(mGson.toJson(result.body().res), UserLoginResponse.class);
            if(ULR == null || ULR.getUser() == null )
            {
                return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1,"");
            }
            else
            {
                TokenManager.getInstance().SaveToken(ULR.getAccessToken());
                InsertUser(ULR.getUser());
                CurrentUser = ULR.getUser();
                return null;
            }
        }
    }

    /**
     * Signs out. The token is read first because ClearUserInfo clears it. Local state is cleared
     * before the server is contacted, so the user is signed out locally whatever the server
     * answers. A network exception maps to code -1 rather than the connection error. Success
     * requires res to read as "true".
     */
    public APIResponseErrMsg Loginout()
    {
        String Token = TokenManager.getInstance().UserToken();
        ClearUserInfo();
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().Loginout(Token);

        retrofit2.Response<HttpResponse<Object>> result;

        try
        {
            result = call.execute();
        }catch (Exception e)
        {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1, "");
        }

        if(!result.isSuccessful())
        {
            return APIResponseErrManager.getInstance().GetResponseErr();
        }
        else if(result.body().errCode != 0)
        {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode, result.body().errMsg);
        }
        else
        {
            // Gson's string adapter also accepts a JSON boolean, so both a boolean true and the
            // string "true" produce "true" here.
            String isLoginout = mGson.fromJson(mGson.toJson(result.body().res), new TypeToken<String>(){}.getType());
            return !"true".equals(isLoginout) ? APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1,"")
                    : null;
        }
    }

    /**
     * Refreshes the profile using the stored token. The stored user only gates the call: with no
     * stored user it returns null without a request. On success it syncs the push id, replaces the
     * stored row and CurrentUser, and returns null.
     */
    public APIResponseErrMsg GetUserInfoByuToken()
    {
        User user = GetLocalUserInfo();
        if(user == null)
            return null;

        String Token = TokenManager.getInstance().UserToken();
        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().GetUserinfoByuid(Token);
        retrofit2.Response<HttpResponse<Object>> result;
        try
        {
            result = call.execute();
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.d(e.getMessage());
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }

        if(!result.isSuccessful())
        {
            return APIResponseErrManager.getInstance().GetResponseErr();
        }
        else if(result.body().errCode != 0)
        {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode, result.body().errMsg);
        }
        else
        {
            Logger.d(String.valueOf(result.body().res));
            // Same Object-to-JSON-to-type round trip as in Login2, here straight into a User.
            user = mGson.fromJson(mGson.toJson(result.body().res), User.class);
            if(user == null)
            {
                return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1,"");
            }
            else
            {
                Logger.d("通过Token获取的用户信息:" + user);
                String PushId = UpdatePushId2(user);
                if(!TextUtlis.isEmpty(PushId))
                    user.setPushId(PushId);
                InsertUser(user);
                CurrentUser = user;
                return null;
            }
        }
    }

    /**
     * Sends the stored user with a sign over the pseudo id to get a new access token. A network
     * exception leaves CurrentUser as it was. An HTTP or API failure clears CurrentUser but not
     * the stored row. When the returned token is empty nothing is saved and null is still
     * returned.
     */
    public APIResponseErrMsg RefreshToken()
    {
        User user = GetLocalUserInfo();
        if(user == null)
            return null;

        String Sign = RSAEncryptUtils.GenerateEncryptParamas(UniquePsuedoID.getUniquePsuedoID());
        if(TextUtlis.isEmpty(Sign))
        {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(APIResponseErrManager.SignErr,"");
        }

        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().RefreshToken(user,Sign);
        retrofit2.Response<HttpResponse<Object>> result;
        try
        {
            result = call.execute();
        }catch (Exception e)
        {
            e.printStackTrace();
            Logger.d(e.getMessage());
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }

        if(!result.isSuccessful())
        {
            CurrentUser = null;
            return APIResponseErrManager.getInstance().GetResponseErr();
        }
        else if(result.body().errCode != 0)
        {
            CurrentUser = null;
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode, result.body().errMsg);
        }
        else
        {
            // res is expected to be an object holding "accessToken" and "user".
            JsonObject jo = mGson.fromJson(mGson.toJson(result.body().res),JsonObject.class);

            String newToken = jo.get("accessToken").getAsString();

            if(!TextUtlis.isEmpty(newToken))
            {
                TokenManager.getInstance().SaveToken(newToken);
                // The refreshed user is read from the same object, and only once a non-empty token
                // was saved.
                User refreshedUser = mGson.fromJson(jo.get("user"),User.class);
                InsertUser(refreshedUser);
                CurrentUser = refreshedUser;
            }

            return null;
        }
    }

    /**
     * Rebuilds a User from the newest stored row, one column at a time, and makes it CurrentUser.
     * When the table is empty it returns null and leaves CurrentUser unchanged. The
     * column-to-setter pairs mirror InsertUser.
     */
    public User GetLocalUserInfo()
    {
        SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();

        // The lock is held from the query until CurrentUser is set, so InsertUser or ClearUserInfo
        // cannot empty the table while the cursor is in use, nor a sign-out in between be undone.
        reentrantLock.lock();
        Cursor UserInfoCursor = db.rawQuery("SELECT * FROM " + "t_user_info" + " ORDER BY ID DESC LIMIT" + " 0,1", null);

        if(!UserInfoCursor.moveToNext())
        {
            UserInfoCursor.close();
            db.close();
            reentrantLock.unlock();
            DBHelper.Unlock();
            return null;
        }

        int UserId = UserInfoCursor.getInt(UserInfoCursor.getColumnIndex("USER_ID"));
        int AccType = UserInfoCursor.getInt(UserInfoCursor.getColumnIndex("ACCTYPE"));
        String RegTime = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("REG_TIME"));
        String NoticePhone = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("NOTICE_PHONE"));
        String ChannelId = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("CHANNELID"));
        String PushId = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("PUSHID"));
        String Passwd = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("PASSWORD"));
        String UserLevelName = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("USER_LEVEL_NAME"));
        String UserLevel = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("USER_LEVEL"));
        String UserName = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("USER_NAME"));
        int Balance = UserInfoCursor.getInt(UserInfoCursor.getColumnIndex("USER_BALANCE"));
        int MealDiscount = UserInfoCursor.getInt(UserInfoCursor.getColumnIndex("MEAL_DISCOUNT"));
        String HeadImgUrl = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("HEADIMGURL"));
        String NickName = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("NICKNAME"));
        String Sex = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("SEX"));
        String isNew = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("ISNEW"));
        // USER_TB holds the burrencyBeans value written by InsertUser.
        int TB = UserInfoCursor.getInt(UserInfoCursor.getColumnIndex("USER_TB"));
        int BurrencyBeansDiscount = UserInfoCursor.getInt(UserInfoCursor.getColumnIndex("BURRENCY_BEANS_DISCOUNT"));
        // PROVINCE holds the city value; InsertUser writes getCity() into it.
        String City = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("PROVINCE"));
        String Phone = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("PHONE"));
        String unionId = UserInfoCursor.getString(UserInfoCursor.getColumnIndex("UNIONID"));

        db.close();
        UserInfoCursor.close();
        DBHelper.Unlock();

        User user = new User();
        user.setUserId(UserId);
        user.setAccType(AccType);
        user.setRegTime(RegTime);
        user.setNoticephone(NoticePhone);
        user.setChannelId(ChannelId);
        user.setPushId(PushId);
        user.setPassword(Passwd);
        user.setUserLevelname(UserLevelName);
        user.setUserLevel(UserLevel);
        user.setUsername(UserName);
        user.setBalance(Balance);
        user.setMealDiscount(MealDiscount);
        user.setHeadImg(HeadImgUrl);
        user.setNickName(NickName);
        user.setSex(Sex);
        user.setIsnew(isNew);
        user.setBurrencyBeans(TB);
        user.setBurrencyBeansDiscount(BurrencyBeansDiscount);
        user.setCity(City);
        user.setPhone(Phone);
        user.setUnionid(unionId);

        CurrentUser = user;
        reentrantLock.unlock();

        return CurrentUser;
    }

    /**
     * Returns the cached user without touching the database. It is null until a loader succeeds,
     * and again after ClearUserInfo or a failed Login2 or RefreshToken.
     */
    public User GetCurrentUser()
    {
        return CurrentUser;
    }

    /**
     * Does nothing when no user is cached. Otherwise it downloads CurrentUser's head image URL,
     * decodes the stream, and then makes sure a file named after the user id exists. Any failure
     * is printed and ends the method without a result.
     */
    public void GetHeadImg()
    {
        if(CurrentUser == null)
            return ;
        String headImg = CurrentUser.getHeadImg();
        Response response;
        try {
            response = HttpUtil.GetSync(headImg,null);
            if(!response.isSuccessful())
            {
                Logger.d("提交用户信息登录的HTTPS请求没有成功");
                response.close();
                return ;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return ;
        }

        BitmapFactory.decodeStream(response.body().byteStream());
        try {
            // The byte stream is closed explicitly once decoding has consumed it.
            response.body().byteStream().close();
        } catch (IOException e) {
            e.printStackTrace();
            return ;
        }

        // For user id 42 the path is the parent of the data directory, followed by
        // /HeadImg/42.png.
        String ImgStorageFilePath = Environment.getDataDirectory().getParent() + "/HeadImg/" + CurrentUser.getUserId() + ".png";
        File file = new File(ImgStorageFilePath);
        if(!file.exists())
        {
            try {
                // createNewFile makes an empty file only when none exists; an existing file is
                // left untouched.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears the cached user, the access token and every row of t_user_info under the lock, so a
     * concurrent GetLocalUserInfo cannot restore the user halfway. The server is not contacted.
     */
    public void ClearUserInfo()
    {
        SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();
        reentrantLock.lock();

        CurrentUser = null;
        TokenManager.getInstance().ClearAccessToken();

        db.execSQL("DELETE FROM t_user_info");
        db.close();
        DBHelper.Unlock();

        reentrantLock.unlock();
    }

    /**
     * Legacy request for a verification code. It returns the server's errCode. It returns -1 for
     * an empty phone, a missing session cookie, or an HTTP or IO failure.
     */
    public int SendValidCodeReq(String Phone)
    {
        if(Phone.equals("") || Phone.length() == 0)
            return -1;

        Map<String,String> SessionHeaderMap = SessionIdManager.getInstance().GetSessionMapCookie();
        if(SessionHeaderMap == null)
            return -1;

        JsonObject jsonObject;
        Response response;

        try
        {
            // The three parts are joined with no separator: domain, then the GetValidateCode path,
            // then the phone number.
            response = HttpUtil.GetSync(String.format("%s%s%s",Constant.domain,Constant.GetValidateCode,Phone),SessionHeaderMap);
            if(!response.isSuccessful())
            {
                Logger.d("获取验证码的HTTPS请求没有成功");
                response.close();
                return -1;
            }
        }catch (IOException e)
        {
            Logger.d("获取验证码的HTTPS请求抛出异常");
            e.printStackTrace();
            return -1;
        }

        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

        try
        {
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);

        }catch (IOException e)
        {
            Logger.d("解析获取验证码返回信息抛出异常:" + e.toString());
            e.printStackTrace();
            return -1;
        }

        Logger.d("获取验证码返回信息:" + jsonObject);

        // errCode is returned as-is; callers must interpret it, and the message is not checked.
        return jsonObject.get("errCode").getAsInt();
    }

    /**
     * Signed request for a verification code. The phone travels only inside the sign and no token
     * is sent. It returns null on success.
     */
    public APIResponseErrMsg SendValidCodeReq2(String phone)
    {
        if(TextUtlis.isEmpty(phone))
            return APIResponseErrManager.getInstance().GetNotPhoneorVerifyCode();

        String sign = RSAEncryptUtils.GenerateEncryptParamas(phone);
        if(TextUtlis.isEmpty(sign))
            return APIResponseErrManager.getInstance().GetSignErr();

        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().SendValidatecide(sign);

        retrofit2.Response<HttpResponse<Object>> result;
        try
        {
            result = call.execute();
        }catch (Exception e)
        {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }
        if(!result.isSuccessful())
            return APIResponseErrManager.getInstance().GetResponseErr();
        else if(result.body().errCode != 0)
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode,
                    result.body().errMsg);
        else
            return null;

    }

    /**
     * Legacy check of a verification code against a phone number. It returns the server's errCode,
     * or -1 for empty input, a missing session, or an HTTP or IO failure.
     */
    public int VerifyCode(String Phone, String VerifyCode)
    {
        if(Phone.isEmpty() || VerifyCode.isEmpty())
            return  -1;

        Map<String, String> SessionHeaderMap = SessionIdManager.getInstance().GetSessionMapCookie();

        if(SessionHeaderMap == null)
        {
            return -1;
        }

        Response response;
        try {
            // The code follows the phone after a slash; for phone "p" and code "1234" the path
            // ends with p/1234.
            response = HttpUtil.GetSync(String.format("%s%s%s/%s",Constant.domain, Constant.VerifyCode,Phone,VerifyCode), SessionHeaderMap);
        } catch (IOException e) {
            Logger.d("验证用户输入验证码的HTTPS请求抛出异常");
            e.printStackTrace();
            return -1;
        }

        if(!response.isSuccessful())
        {
            Logger.d("验证用户输入验证码的HTTPS请求没有成功");
            response.close();
            return -1;
        }

        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

        JsonObject jsonObject;

        try
        {
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);

        }catch (IOException e)
        {
            Logger.d("解析验证用户输入验证码的返回信息抛出异常:" + e.toString());
            e.printStackTrace();
            return -1;
        }

        Logger.d("验证用户输入验证码的返回信息:" + jsonObject);

        return jsonObject.get("errCode").getAsInt();

    }

    /**
     * Checks a code with a sign over both the phone and the code. A 2xx response with errCode 0
     * still fails if res reads as false, which maps to the verify-code error. It returns null on
     * success.
     */
    public APIResponseErrMsg VerifyCode2(String phone, String verifycode)
    {
        if(TextUtlis.isEmpty(phone) || TextUtlis.isEmpty(verifycode))
        {
            return APIResponseErrManager.getInstance().GetNotPhoneorVerifyCode();
        }
        String sign = RSAEncryptUtils.GenerateEncryptParamas(phone,verifycode);
        if(TextUtlis.isEmpty(sign))
            return APIResponseErrManager.getInstance().GetSignErr();

        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().VerifyCode(sign);

        retrofit2.Response<HttpResponse<Object>> result;

        try {
            result = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }

        if (!result.isSuccessful()) {
            return APIResponseErrManager.getInstance().GetResponseErr();
        } else if (result.body().errCode != 0) {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode,
                    result.body().errMsg);
        } else {
            // res is converted to a boolean through the same JSON round trip as elsewhere.
            Boolean isSucceed = mGson.fromJson(mGson.toJson(result.body().res),boolean.class);
            Logger.d("验证用户输入的验证码结果:" + isSucceed);
            return !isSucceed ? APIResponseErrManager.getInstance().GetVerifyCodeErr() : null;
        }
    }

    /**
     * Legacy phone-number update. The new phone is appended to the path and the server's errCode
     * is returned, or -1 for an empty phone, a missing session, or an HTTP or IO failure. Local
     * data is not changed.
     */
    public int UpdatePhone(String Phone)
    {
        if(Phone.isEmpty())
            return  -1;

        Map<String, String> SessionHeaderMap = SessionIdManager.getInstance().GetSessionMapCookie();

        if(SessionHeaderMap == null)
        {
            return -1;
        }

        Response response;
        try {
            response = HttpUtil.GetSync(String.format("%s%s%s",Constant.domain, Constant.UpdatePhone,Phone), SessionHeaderMap);
        } catch (IOException e) {
            Logger.d("更新用户账户电话号码的HTTPS抛出异常");
            e.printStackTrace();
            return -1;
        }

        if(!response.isSuccessful())
        {
            Logger.d("更新用户账户电话号码的HTTPS请求没有成功");
            response.close();
            return -1;
        }

        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

        JsonObject jsonObject;

        try
        {
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);

        }catch (IOException e)
        {
            Logger.d("解析更新用户账户电话号码的返回信息抛出异常:" + e.toString());
            e.printStackTrace();
            return -1;
        }

        Logger.d("更新用户账户电话号码的返回信息:" + jsonObject);

        return jsonObject.get("errCode").getAsInt();
    }

    /**
     * Updates the phone number with the user's token and a sign over the new phone. On success the
     * returned user gets its push id synced, replaces the stored row and becomes CurrentUser. A
     * response without a user clears CurrentUser.
     */
    public APIResponseErrMsg UpdatePhone2(String Phone)
    {
        if(TextUtlis.isEmpty(Phone))
            return APIResponseErrManager.getInstance().GetNotPhoneorVerifyCode();
        String Sign = RSAEncryptUtils.GenerateEncryptParamas(Phone);
        if(TextUtlis.isEmpty(Sign))
            return APIResponseErrManager.getInstance().GetSignErr();

        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().UpdatePhone(TokenManager.getInstance().UserToken(),Sign);

        retrofit2.Response<HttpResponse<Object>> result;
        try {
            result = call.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return APIResponseErrManager.getInstance().GetNetConnErr();
        }

        if (result == null) {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1,"");
        }
        else if (!result.isSuccessful()) {
            return APIResponseErrManager.getInstance().GetResponseErr();
        } else if (result.body().errCode != 0) {
            return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(result.body().errCode,
                    result.body().errMsg);
        } else {
            Logger.d(String.valueOf(result.body().res));
            UserLoginResponse ULR = mGson.fromJson(mGson.toJson(result.body().res), UserLoginResponse.class);
            if (ULR == null || ULR.getUser() == null) {
                CurrentUser = null;
                return APIResponseErrManager.getInstance().GetAPIResponseErrMsg(-1, "");
            } else {
                String tempPushId = UpdatePushId2(ULR.getUser());
                if(!TextUtlis.isEmpty(tempPushId))
                    ULR.getUser().setPushId(tempPushId);
                InsertUser(ULR.getUser());
                CurrentUser = ULR.getUser();
                return null;
            }
        }
    }

    /**
     * Asks the server to clear the remote user data and returns its errCode, or -1 without a
     * session or on failure. The local table and CurrentUser are not changed; ClearUserInfo does
     * that.
     */
    public int ClearUserRemote()
    {
        Map<String, String> SessionHeaderMap = SessionIdManager.getInstance().GetSessionMapCookie();

        if(SessionHeaderMap == null)
        {
            return -1;
        }

        Response response;
        try {
            response = HttpUtil.GetSync(String.format("%s%s",Constant.domain, Constant.ClearUserInfo), SessionHeaderMap);
        } catch (IOException e) {
            Logger.d("清空远程用户信息的HTTPS抛出异常");
            e.printStackTrace();
            return -1;
        }

        if(!response.isSuccessful())
        {
            Logger.d("清空远程用户信息的HTTPS请求没有成功");
            response.close();
            return -1;
        }

        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

        JsonObject jsonObject;

        try
        {
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);

        }catch (IOException e)
        {
            Logger.d("解析清空远程用户信息的返回信息抛出异常:" + e.toString());
            e.printStackTrace();
            return -1;
        }

        Logger.d("清空远程用户信息的返回信息:" + jsonObject);

        return jsonObject.get("errCode").getAsInt();
    }

    /**
     * Replaces the whole of t_user_info with one row built from the user, under the lock. A null
     * user is ignored, and in that case neither the database nor any lock is touched.
     */
    private void InsertUser(User user)
    {
        if(user == null)
            return ;

        SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();
        reentrantLock.lock();
        // Deleting every row before inserting keeps the table at a single row; that is what the
        // LIMIT 0,1 reads rely on.
        db.execSQL("DELETE FROM t_user_info");

        ContentValues cValues = new ContentValues();
        cValues.put("USER_ID", user.getUserId());
        cValues.put("ACCTYPE",user.getAccType());
        cValues.put("REG_TIME",user.getRegTime());
        cValues.put("NOTICE_PHONE", user.getNoticephone());
        cValues.put("CHANNELID", user.getChannelId());
        cValues.put("PUSHID", user.getPushId());
        cValues.put("PASSWORD", user.getPassword());
        cValues.put("USER_LEVEL_NAME", user.getUserLevelname());
        cValues.put("USER_LEVEL", user.getUserLevel());
        cValues.put("USER_NAME", user.getUsername());
        cValues.put("USER_BALANCE", user.getBalance());
        cValues.put("MEAL_DISCOUNT", user.getMealDiscount());
        cValues.put("HEADIMGURL", user.getHeadImg());
        cValues.put("NICKNAME", user.getNickName());
        cValues.put("SEX",user.getSex());
        cValues.put("ISNEW", user.getIsnew());
        cValues.put("USER_TB",user.getBurrencyBeans());
        cValues.put("BURRENCY_BEANS_DISCOUNT",user.getBurrencyBeansDiscount());
        cValues.put("PROVINCE", user.getCity());
        cValues.put("PHONE",user.getPhone());
        cValues.put("UNIONID",user.getUnionid());
        // Stored in whole seconds; for example, 5,999 ms gives 5. GetLocalUserInfo does not read
        // this column back.
        cValues.put("LAST_ACTIVITY_TIME", System.currentTimeMillis() / 1000L);
        db.insert("t_user_info", null,cValues);

        db.close();
        reentrantLock.unlock();
        DBHelper.Unlock();
    }

    /**
     * Legacy push-id sync. It returns the JPush registration id only when it differed from the
     * user's and the server accepted it with errCode 0. Every other case returns an empty string:
     * a null user, user id -1, no id yet, the same id, no session, a network failure or a non-zero
     * errCode.
     */
    private String UpdatePushId(User user)
    {

        String SharePushId = "";

        if(user == null)
        {
            Logger.d("用户信息对象为空 不执行更新");
            return "";
        }

        if(user.getUserId() == -1)
        {
            Logger.d("用户信息无效 不执行更新");
            return "";
        }

        SharePushId = SharePreferenceUtlis.GetString("JPushRegistrationId");
        // An empty id means JPush has not produced one yet; the method stops without calling the
        // server.
        String DynamicPushId = JPushInterface.getRegistrationID(Constant.AppContext);
        Logger.d("本地存储的PushId:" + SharePushId + " 实时获取的PushId:" + DynamicPushId);

        if(DynamicPushId.equals(""))
        {
            Logger.d("没有获取到极光推送的PushId");
            return "";
        }

        // The fresh registration id is saved before the comparison, so preferences are updated
        // even when no request follows; it is also the id sent to the server and returned.
        SharePreferenceUtlis.SaveString("JPushRegistrationId",DynamicPushId);
        SharePushId = DynamicPushId;

        // A matching id needs no server call, and the empty return tells the caller to keep the
        // user's push id.
        if(user.getPushId() != null && user.getPushId().equals(DynamicPushId))
        {
            Logger.d("当前用户的PushId与极光推送的PushId相同");
            return "";
        }

        Map<String,String> SessionHeaderMap = SessionIdManager.getInstance().GetSessionMapCookie();
        if(SessionHeaderMap == null)
            return "";

        Response response;
        try
        {
            // The registration id is appended directly to the UpdatePushId path.
            response = HttpUtil.GetSync(String.format("%s%s%s",Constant.domain,Constant.UpdatePushId,SharePushId),SessionHeaderMap);
        } catch (IOException e) {
            Logger.d("更新用户的PushId的HTTPS请求抛出异常");
            e.printStackTrace();
            return "";
        }

        if(!response.isSuccessful())
        {
            Logger.d("更新用户的PushId的HTTPS请求失败");
            response.close();
            return "";
        }

        SessionIdManager.getInstance().UpdateSessionIdLastUseTime();

        JsonObject jsonObject;
        try
        {
            jsonObject = mGson.fromJson(response.body().string(), JsonObject.class);

        }catch (IOException e)
        {
            Logger.d("解析新用户的PushId返回信息抛出异常:" + e.toString());
            e.printStackTrace();
            return "";
        }

        Logger.d("新用户的PushId返回信息:" + jsonObject);

        int errCode = jsonObject.get("errCode").getAsInt();

        // A rejected update returns an empty string, but the preference already holds the new id.
        if(errCode != 0)
            SharePushId = "";

        return SharePushId;
    }

    /**
     * Signed push-id sync. Like UpdatePushId, it returns the new registration id only when the
     * server's res is true, and an empty string otherwise. It sends the current access token, so
     * callers save a new token first.
     */
    private String UpdatePushId2(User user)
    {
        if(user == null)
            return  "";

        SharePreferenceUtlis.GetString("JPushRegistrationId");

        String DynamicPushId = JPushInterface.getRegistrationID(Constant.AppContext);

        if(DynamicPushId.equals(""))
            return "";

        // Saved before the comparison, so the preference holds the latest id even when no request
        // follows.
        SharePreferenceUtlis.SaveString("JPushRegistrationId",DynamicPushId);

        if(user.getPushId() != null && user.getPushId().equals(DynamicPushId))
            return  "";

        // The sign is built from the preference value saved just above rather than from the local
        // variable.
        String SignString = RSAEncryptUtils.GenerateEncryptParamas(SharePreferenceUtlis.GetString("JPushRegistrationId"));
        if(TextUtlis.isEmpty(SignString))
            return "";

        Call<HttpResponse<Object>> call = Retrofit2Utils.getInstance().UpdatePushId(TokenManager.getInstance().UserToken(),SignString);

        // Any exception from the call or from parsing res yields an empty string, so a sync
        // failure never fails the surrounding login.
        try
        {
            retrofit2.Response<HttpResponse<Object>> result = call.execute();
            if (!result.isSuccessful())
                return "";
            else if (result.body().errCode != 0)
                return "";
            else
            {
                Boolean isSucceed = mGson.fromJson(mGson.toJson(result.body().res),boolean.class);
                // On success the id is read back from preferences, the same value that was signed
                // and sent.
                return  isSucceed ? SharePreferenceUtlis.GetString("JPushRegistrationId") : "";
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }

    }

}

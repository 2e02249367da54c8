/*
 * Handles the result of a WeChat sign-in. onCreate hands the launching intent and this handler to
 * WXEntryManager, and sign-in responses arrive in onResp. On success a background
 * RequestUserWXInfo task first trades the code for tokens in RequestToken, which saves them in the
 * SQLite token table. It then fetches the profile in RequestWXUserInfo using the token fields just
 * set. The WXUser built there, or null on any failure, is posted through OttoBusUtils, and then
 * the activity finishes.
 */
package com.velvero.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.velvero.enity.User;
import com.velvero.manager.UserManager.UserManager;
import com.velvero.manager.WXEntryManager;
import com.velvero.utils.Constant;
import com.velvero.utils.DialogLoadUtil;
import com.velvero.utils.OttoBusUtils;
import com.velvero.utils.ToastUtils;
import com.velvero.utils.httpUtil.HttpUtil;
import com.velvero.utils.sqliteUtil.DBHelper;
import com.velvero.utils.sqliteUtil.DBStringConstant;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.IOException;

import okhttp3.Response;

public class WXEntryActivity  extends Activity implements IWXAPIEventHandler {
    /**
     * Wait dialog shown while a background task runs; both task classes share this field.
     */
    private Dialog dialog;

    /**
     * JSON key whose presence in a WeChat reply marks that reply as an error.
     */
    private static String RequestWXReturnErr = "errcode";

    private static String JSONTOKEN = "access_token";
    private static String JSONREFRESHTOKEN = "refresh_token";
    private static String JSONOPENID = "openid";
    private static String JSONUNIONID = "unionid";

    /**
     * Filled by RequestToken on a worker thread and read afterwards by RequestWXUserInfo, whose
     * URL needs AccessToken and OpenId to be set already.
     */
    String AccessToken;
    String RefreshToken;
    String OpenId;
    String UnionId;
    String NickName;
    int Sex;
    String Headimgurl;
    String Province;

    private Gson mGson = new Gson();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate");
        if (!WXEntryManager.getInstance().ApiHandleIntent(getIntent(), this))
        {
            ToastUtils.showShort(this, Constant.IllegalityParamsWeChatAuthentication);
            this.finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Only sign-in responses are handled. Every sign-in outcome finishes the activity, either here
     * or after the background task, while any other response type leaves it open.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp)
        {
            SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
            switch (newResp.errCode)
            {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    ToastUtils.showShort(this, Constant.WeChatAuthenticationDeny);
                    this.finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    Logger.d("code:"+newResp.code+" country:"+newResp.country+" lang:"+newResp.lang+" state:"+newResp.state+" url:"+newResp.url);
                    // Network calls cannot run on the main thread, so the code goes to an
                    // AsyncTask, which finishes the activity when it is done.
                    new RequestUserWXInfo().execute(newResp.code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showShort(this, Constant.WeChatAUthenticationCancel);
                    this.finish();
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    ToastUtils.showShort(this, Constant.WeChatAuthenticationUnknowErr);
                    this.finish();
                    break;
                default:
                    ToastUtils.showShort(this, Constant.WeChatAuthenticationUknowType);
                    this.finish();
                    break;
            }
        }
    }

    /**
     * Trades the sign-in code for tokens with a blocking GET to the Constant.WX_Token URL, filled
     * with app id, app secret and code in that order. Returns false on an unsuccessful status, an
     * IOException, an errcode in the reply, or a reply without unionid. On success it sets the
     * four token fields and replaces the token table's contents with one row.
     */
    private boolean RequestToken(String tmpCode)
    {
        String tokenUrl = String.format(Constant.WX_Token,Constant.AppId,Constant.AppSecretId,tmpCode);

        Response response = null;
        try {
            response = HttpUtil.GetSync(tokenUrl,null);
            if (!response.isSuccessful())
            {
                Logger.d("获取微信的Token的HTTPS没有成功");
                response.close();
                return false;
            }
        } catch (IOException e) {
            Logger.d("获取微信Token的HTTPS请求抛出异常");
            e.printStackTrace();
            return false;
        }

        JsonObject jsonObject = null;
        try {
            // body().string() reads the body and closes it, so the body can be read only once.
            jsonObject = mGson.fromJson(response.body().string(),JsonObject.class);
            Logger.d("请求微信Token获得数据返回");
        } catch (IOException e) {
            Logger.d("获取微信Token的JSON解析抛出异常");
            e.printStackTrace();
            return false;
        }

        JsonElement errCode = jsonObject.get(RequestWXReturnErr);
        // A reply without unionid is rejected even when it has no errcode, because the token
        // table's union id column is NOT NULL.
        if (errCode != null || jsonObject.get(JSONUNIONID) == null)
        {
            Logger.d("获取Token时微信返回错误:"+jsonObject);
            return false;
        }
        else
        {
            AccessToken = jsonObject.get(JSONTOKEN).getAsString();
            RefreshToken = jsonObject.get(JSONREFRESHTOKEN).getAsString();
            OpenId = jsonObject.get(JSONOPENID).getAsString();
            UnionId = jsonObject.get(JSONUNIONID).getAsString();
            // Expiry times are whole seconds since the epoch: now plus 7200 for the access token
            // and plus 2592000 (30 days) for the refresh token. For example, at 1,000,000 the row
            // gets 1,007,200 and 3,592,000.
            long tmpCurrentTime = System.currentTimeMillis()/1000;
            // GetInstance takes the database lock here, and Unlock below releases it once the row
            // is written.
            SQLiteDatabase db = DBHelper.GetInstance().getWritableDatabase();
            // Clearing the table first keeps at most one token row, the one from the latest
            // sign-in.
            db.execSQL("DELETE FROM "+ DBStringConstant.TableWXToken);
            // Token valid for 2 hours, refresh token for 30 days
            db.execSQL("INSERT INTO "+ DBStringConstant.TableWXToken +" ("+
                    DBStringConstant.WX_TOKEN+","+
                    DBStringConstant.WX_TOKEN_VALIDTIME+","+
                    DBStringConstant.WX_REFRESH_TOKEN+","+
                    DBStringConstant.WX_REFRESH_TOKEN_VALIDTIME+","+
                    DBStringConstant.WX_OPENID+","+
                    DBStringConstant.WX_UNIONID+")"+
                    " VALUES (?,?,?,?,?,?)",
                    new Object[]{
                            AccessToken,
                            tmpCurrentTime+7200L,
                            RefreshToken,
                            tmpCurrentTime+2592000L,
                            OpenId,
                            UnionId});
            db.close();
            DBHelper.Unlock();
            return true;
        }

    }

    /**
     * Fetches the profile with a blocking GET to the Constant.WX_User URL, filled with AccessToken
     * and OpenId, so it must run after a successful RequestToken. Returns null on an unsuccessful
     * status, an IOException or an errcode in the reply. Otherwise it builds a WXUser from the
     * profile fields and the stored ids.
     */
    private WXUser RequestWXUserInfo()
    {
        String userInfoUrl = String.format(Constant.WX_User,AccessToken,OpenId);
        Response response = null;
        try {
            response = HttpUtil.GetSync(userInfoUrl,null);
            if (!response.isSuccessful())
            {
                Logger.d("获取用户微信账户信息的HTTPS没有成功");
                response.close();
                return null;
            }
        } catch (IOException e) {
            Logger.d("获取用户微信账户信息的HTTPS请求抛出异常");
            e.printStackTrace();
            return null;
        }

        JsonObject jsonObject = null;
        try {
            jsonObject = mGson.fromJson(response.body().string(),JsonObject.class);
            Logger.d("请求用户微信账户信息获得数据返回:"+jsonObject);
        } catch (IOException e) {
            Logger.d("请求用户微信账户信息JSON解析抛出异常");
            e.printStackTrace();
            return null;
        }

        JsonElement errCode = jsonObject.get(RequestWXReturnErr);
        if (errCode != null)
        {
            Logger.d("获取用户微信账户信息返回错误:"+jsonObject);
            return null;
        }
        else
        {
            Logger.d("获取用户的微信账户信息成功:"+jsonObject);
            NickName = jsonObject.get("nickname").getAsString();
            Sex = jsonObject.get("sex").getAsInt();
            Province = jsonObject.get("province").getAsString();
            Headimgurl = jsonObject.get("headimgurl").getAsString();

            WXUser wxUser = new WXUser();
            wxUser.setOpenId(OpenId);
            // sex arrives as a JSON int and is stored as its decimal string, so 1 becomes "1".
            wxUser.setSex(Sex+"");
            wxUser.setNickName(NickName);
            wxUser.setHeadimgurl(Headimgurl);
            wxUser.setProvince(Province);
            wxUser.setUnionId(UnionId);
            return wxUser;
        }
    }

    /**
     * Runs the token exchange and then the profile fetch on a worker thread; if the exchange
     * fails, the profile is not requested. The result only decides whether a toast appears. Both
     * outcomes close the dialog, post the result through OttoBusUtils and finish the activity.
     */
    private class RequestUserWXInfo extends AsyncTask<String, Void, WXUser>
    {
        @Override
        protected WXUser doInBackground(String... strings) {
            if (!RequestToken(strings[0]))
            {
                Logger.d("微信授权获取Token失败");
                return null;
            }
            else
            {
                return RequestWXUserInfo();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(WXEntryActivity.this,"请稍候",false,false);
        }

        @Override
        protected void onPostExecute(WXUser wxUser) {
            super.onPostExecute(wxUser);
            if (wxUser == null)
            {
                ToastUtils.showShort(WXEntryActivity.this,"无法获取到微信信息");
                DialogLoadUtil.closeDialog(dialog);
                OttoBusUtils.getInstance().post(wxUser);
                WXEntryActivity.this.finish();
            }
            else
            {
                DialogLoadUtil.closeDialog(dialog);
                OttoBusUtils.getInstance().post(wxUser);
                WXEntryActivity.this.finish();
            }
        }
    }

    /**
     * Calls UserManager's Login with a null argument on a worker thread. When no user comes back,
     * it posts a text message through OttoBusUtils.
     */
    private class LoginWXUser extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... voids) {
            User tmpLoginUser = UserManager.getInstance().Login(null);
            if (tmpLoginUser == null) {
                OttoBusUtils.getInstance().post("用户数据为空");
                return false;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogLoadUtil.showWaitDialog(WXEntryActivity.this,"请稍候",false,false);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            DialogLoadUtil.closeDialog(dialog);
        }
    }
}

package com.velvero.manager;

import android.content.Intent;

import com.velvero.enity.PayWXRsp;
import com.velvero.utils.Constant;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's link to WeChat: sign-in codes and payments go out through it, and the WeChat entry
 * activities hand WeChat's answers back through it. Every call returns false when WeChat cannot
 * take it (e.g. WeChat is not installed).
 */
public class WXEntryManager {

    private static WXEntryManager Instance;
    private IWXAPI api;

    private WXEntryManager() {
        api = WXAPIFactory.createWXAPI(Constant.AppContext, Constant.AppId);
        api.registerApp(Constant.AppId);
    }

    public static synchronized WXEntryManager getInstance() {
        if (Instance == null) {
            Instance = new WXEntryManager();
        }
        return Instance;
    }

    /**
     * Passes an intent WeChat started an entry activity with to that activity's onReq/onResp.
     */
    public boolean ApiHandleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api.handleIntent(intent, handler);
    }

    /**
     * Asks WeChat for a sign-in code; the code comes back to WXEntryActivity.onResp.
     */
    public void GetWeChatTmpCode() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    /**
     * Hands a prepay to WeChat; the result comes back to WXPayEntryActivity.onResp.
     */
    public boolean Pay(PayWXRsp payWXRsp) {
        PayReq req = new PayReq();
        req.appId = payWXRsp.getAppid();
        req.partnerId = payWXRsp.getPartnerid();
        req.prepayId = payWXRsp.getPrepayid();
        req.packageValue = payWXRsp.getPackageValue();
        req.nonceStr = payWXRsp.getNoncestr();
        req.timeStamp = payWXRsp.getTimestamp();
        req.sign = payWXRsp.getSign();
        return api.sendReq(req);
    }
}

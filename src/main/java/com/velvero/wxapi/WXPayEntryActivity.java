/*
 * Receives WeChat payment results. The launching intent, and any later intent delivered to the
 * running activity, goes to WXEntryManager together with this handler. onResp maps a pay
 * response's error code to a WXPayResult, posts it through OttoBusUtils, and then finishes the
 * activity in every case.
 */
package com.velvero.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.orhanobut.logger.Logger;
import com.velvero.manager.WXEntryManager;
import com.velvero.utils.Constant;
import com.velvero.utils.OttoBusUtils;
import com.velvero.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WXEntryManager.getInstance().ApiHandleIntent(getIntent(), this)) {
            ToastUtils.showShort(this, Constant.IllegalityParasWeChatPay);
            this.finish();
        }
    }

    @Override
    protected void onNewIntent( Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so the handler sees the latest payment
        // result and not the one that first launched the activity.
        setIntent(intent);
        if (!WXEntryManager.getInstance().ApiHandleIntent(getIntent(), WXPayEntryActivity.this)) {
            ToastUtils.showShort(WXPayEntryActivity.this, Constant.IllegalityParasWeChatPay);
            WXPayEntryActivity.this.finish();
        }
    }

    @Override
        public void onReq ( BaseReq baseReq){
    }

    /**
     * Outcome events for bus subscribers; only the three error codes matched in onResp produce
     * one.
     */
    public enum WXPayResult {
        Success,
        Cancel,
        Err;
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.d( "onPayFinish, errCode = " + baseResp.errCode);

        if(baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    //成功
                    OttoBusUtils.getInstance().post(WXPayEntryActivity.WXPayResult.Success);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    //错误
                    OttoBusUtils.getInstance().post(WXPayEntryActivity.WXPayResult.Err);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //取消
                    OttoBusUtils.getInstance().post(WXPayEntryActivity.WXPayResult.Cancel);
                    break;
                // Other error codes post nothing, so subscribers get no event for them, though the
                // activity still finishes.
                default:
                    break;
            }
        }
        else
        {
            Logger.d("微信支付回调接口收到了不能识别为微信支付的数据类型");
        }
        this.finish();
    }
}

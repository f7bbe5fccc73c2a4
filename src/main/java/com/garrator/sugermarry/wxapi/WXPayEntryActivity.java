package com.garrator.sugermarry.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrator.pay.wechat.YTMWXPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The activity WeChat opens with the result of a payment (WeChat finds it by this name in the app's
 * package). It hands the result to {@link YTMWXPay} and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then return this intent, not the one the activity was created
        // with.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // handleIntent returns false when the intent holds nothing the SDK can read, so no
        // callback will come and the activity would stay open empty.
        if (!YTMWXPay.getINS().getWXApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses reach YTMWXPay; any other response type just closes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            YTMWXPay.getINS().onResp(resp.errCode, resp.errStr);
        }
        finish();
    }
}

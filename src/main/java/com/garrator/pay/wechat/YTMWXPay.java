package com.garrator.pay.wechat;

import android.content.Context;

import com.garrator.pay.internal.IYTMPayInfo;
import com.garrator.pay.internal.IYTMPayListener;
import com.garrator.pay.internal.IYTMPayStrategy;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Pays with WeChat. The app calls {@link #init} once (App.onCreate) so that {@link #getWXApi()} exists
 * before the screens ask whether WeChat is installed. pay sends the prepay request to WeChat and keeps
 * the listener; WeChat's answer comes back through the WXPayEntryActivity, which hands it to
 * {@link #onResp}: 0 paid, -2 the payer backed out, anything else failed.
 */
public final class YTMWXPay implements IYTMPayStrategy {

    /**
     * One shared instance, since WeChat's answer reaches a separate activity that must find the
     * waiting listener.
     */
    public static final YTMWXPay INS = new YTMWXPay();

    private IWXAPI wxApi;
    private IYTMPayListener listener;

    private YTMWXPay() {
    }

    public static YTMWXPay getINS() {
        return INS;
    }

    /** Creates the WeChat API for the app and registers the app id with WeChat. */
    public void init(Context context, String appId) {
        // Holds the application context, never an activity. false: the SDK skips checking the
        // WeChat app's signature.
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        wxApi.registerApp(appId);
    }

    public IWXAPI getWXApi() {
        // Throws rather than returning null, so any use before init fails at once.
        if (wxApi == null) {
            throw new IllegalStateException("YTMWXPay.init was not called");
        }
        return wxApi;
    }

    @Override
    public void pay(IYTMPayInfo payInfo, IYTMPayListener listener) {
        if (!(payInfo instanceof YTMWXPayInfo)) {
            listener.onFailed(-1, "not a WeChat payment");
            return;
        }
        YTMWXPayInfo info = (YTMWXPayInfo) payInfo;
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayId();
        req.packageValue = info.getPackageValue();
        req.nonceStr = info.getNonceStr();
        req.timeStamp = info.getTimestamp();
        req.sign = info.getSign();
        // checkArgs rejects a request with missing fields before WeChat is opened.
        if (!req.checkArgs()) {
            listener.onFailed(BaseResp.ErrCode.ERR_COMM, "incomplete WeChat payment");
            return;
        }
        IWXAPI api = getWXApi();
        // Registers the appId the order carries, which can differ from the one given to init.
        api.registerApp(req.appId);
        // Stored before sendReq so it is in place when the answer comes. A newer pay replaces it.
        this.listener = listener;
        if (!api.sendReq(req)) {
            // Cleared when the send fails, so a later onResp cannot reach this payment.
            this.listener = null;
            listener.onFailed(BaseResp.ErrCode.ERR_COMM, "WeChat could not be opened");
        }
    }

    /** WeChat's answer to the last pay (from WXPayEntryActivity); the listener hears it once. */
    public void onResp(int errCode, String errStr) {
        // Taken and cleared first, so a repeated answer finds null and is dropped.
        IYTMPayListener target = listener;
        listener = null;
        if (target == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            target.onSuccess();
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            target.onCancel();
        } else {
            // A null errStr becomes "" so msg is never null.
            target.onFailed(errCode, errStr == null ? "" : errStr);
        }
    }
}

/*
 * Holds the seven prepay fields for one WeChat payment. YTMWXPay.pay copies each into the matching
 * PayReq field and fails with ERR_COMM when PayReq.checkArgs rejects them.
 */
package com.garrator.pay.wechat;

import com.garrator.pay.internal.IYTMPayInfo;

/** A WeChat payment: the prepay fields the server signed, passed to WeChat unchanged. */
public class YTMWXPayInfo implements IYTMPayInfo {

    private String appid;
    private String partnerid;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    /**
     * Kept as a string because PayReq.timeStamp takes it as one.
     */
    private String timestamp;
    private String sign;

    /**
     * Each setter returns this so all fields can be set in one chain, for example new
     * YTMWXPayInfo().setAppid(a).setSign(s); fields never set stay null.
     */
    public YTMWXPayInfo setAppid(String appid) {
        this.appid = appid;
        return this;
    }

    public YTMWXPayInfo setPartnerid(String partnerid) {
        this.partnerid = partnerid;
        return this;
    }

    public YTMWXPayInfo setPrepayId(String prepayId) {
        this.prepayId = prepayId;
        return this;
    }

    public YTMWXPayInfo setPackageValue(String packageValue) {
        this.packageValue = packageValue;
        return this;
    }

    public YTMWXPayInfo setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
        return this;
    }

    public YTMWXPayInfo setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public YTMWXPayInfo setSign(String sign) {
        this.sign = sign;
        return this;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}

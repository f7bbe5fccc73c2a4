package com.garrator.pay.alipay;

import android.app.Activity;

import com.garrator.pay.internal.IYTMPayInfo;

/** An Alipay payment: the signed order string from the server and the activity that pays. */
public class YTMAlipayInfo implements IYTMPayInfo {

    private String payInfo;
    private Activity activity;

    /**
     * Setters return this for chaining: new
     * YTMAlipayInfo().setPayInfo(order).bindActivity(activity).
     */
    public YTMAlipayInfo setPayInfo(String payInfo) {
        this.payInfo = payInfo;
        return this;
    }

    /**
     * Both values must be set before pay, or YTMAlipay fails with -1.
     */
    public YTMAlipayInfo bindActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public Activity getActivity() {
        return activity;
    }
}

package com.garrator.pay.internal;

/**
 * One payment channel. It takes the info of its own channel (YTMAlipay takes YTMAlipayInfo, YTMWXPay
 * takes YTMWXPayInfo); other info ends in onFailed.
 */
public interface IYTMPayStrategy {
    /**
     * May answer at once, or later from another activity's callback.
     */
    void pay(IYTMPayInfo payInfo, IYTMPayListener listener);
}

package com.garrator.pay

import com.garrator.pay.internal.IYTMPayInfo
import com.garrator.pay.internal.IYTMPayListener
import com.garrator.pay.internal.IYTMPayStrategy

/**
 * Pays an order through a channel: YTMPay.pay(YTMAlipay(), alipayInfo, listener) or
 * YTMPay.pay(YTMWXPay.INS, wxPayInfo, listener).
 */
object YTMPay {

    /**
     * Only hands off. The strategy checks the info type and answers through the listener.
     */
    fun pay(stategy: IYTMPayStrategy, payInfo: IYTMPayInfo, listener: IYTMPayListener) {
        stategy.pay(payInfo, listener)
    }
}

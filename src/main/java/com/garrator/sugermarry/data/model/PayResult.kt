package com.garrator.sugermarry.data.model

/**
 * 微信支付，支付宝支付结果类型
 */
data class PayResult(
    val packageValue: String? = "",
    val appid: String? = "",
    val noncestr: String? = "",
    val partnerid: String? = "",
    val prepayid: String? = "",
    val sign: String? = "",
    val timestamp: String? = "",
    val alipay: String? = ""
)

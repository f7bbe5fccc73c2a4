package com.garrator.sugermarry.data

/**
 * States of a course order; the server sends the constant's name in MyOrderList.orderStatus.
 */
enum class OrderStatus {
    /** 等待付款: created, not paid yet. */
    PAY_NONE,

    /** 交易失效: not paid in time, closed. */
    PAY_FAIL,

    /** 交易成功: paid. */
    PAY_SUCCESS,

    /** 退款: a refund was asked for; MyOrderList.refundStatus says how it stands. */
    PAY_REFUND
}

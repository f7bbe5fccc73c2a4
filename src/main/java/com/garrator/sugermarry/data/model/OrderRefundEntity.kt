/*
 * Holds one order refund record as nullable, mutable fields whose defaults let it be built with no
 * arguments and filled in later.
 */
package com.garrator.sugermarry.data.model

/**
 * Equality and hashing compare all fifteen properties; refundPrice is text, not a number.
 */
data class OrderRefundEntity(
    var applyTime: String? = "",
    var courseName: String? = "",
    var courseSynopsis: String? = "",
    var courseUrl: String? = "",
    var finishTime: String? = "",
    var id: Int? = 0,
    var orderCode: String? = "",
    var refundCode: String? = "",
    var refundExplain: String? = "",
    var refundUrl: String? = "",
    var refundPrice: String? = "",
    var refundRemark: String? = "",
    var refundStatus: Int? = 0,
    var token: String? = "",
    var userId: Int? = 0
)

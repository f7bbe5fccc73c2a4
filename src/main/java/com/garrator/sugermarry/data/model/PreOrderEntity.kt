/*
 * Holds order code, type, price and product identifiers as mutable nullable fields; price is kept
 * as a string.
 */
package com.garrator.sugermarry.data.model

data class PreOrderEntity(
    var orderCode: String? = "",
    var orderType: Int? = 0,
    var price: String? = "",
    var productChildId: Int? = 0,
    var productId: Int? = 0,
    var type:String?=""
)

/*
 * Mutable record grouping an order code and type, product and child product ids, price, token and
 * a type string.
 */
package com.garrator.sugermarry.data.model

data class OrderPayEntity(

    var orderCode: String? = "",
    var orderType: Int? = 0,
    var price: String? = "",
    var productChildId: Int? = 0,
    var productId: Int? = 0,
    var token: String? = "",
    var type: String? = ""
)

/*
 * Mutable bundle of product, price, donee, dynamic id and token.
 */
package com.garrator.sugermarry.data.model

data class BuyDiamondEntity(
    var doneeId: Int? = 0,
    var dynamicId: Int? = 0,
    var price: Int? = 0,
    var productId: Int? = 0,
    var productName: String? = "",
    var token: String? = ""
)

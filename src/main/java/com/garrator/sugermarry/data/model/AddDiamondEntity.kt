/*
 * Mutable diamond order record; every var is nullable and defaults to an empty string or zero.
 */
package com.garrator.sugermarry.data.model

data class AddDiamondEntity(
    var diamondNum: Int?=0,
    var orderCode: String?="",
    var orderType: Int?=0,
    var price: String?="",
    var type: String?="",
    var productId: Int?=0
)

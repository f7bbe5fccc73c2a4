/*
 * One VIP package option; isChecked is the only mutable field, defaulting to false.
 */
package com.garrator.sugermarry.data.model

data class ResponseVIPPackageList(
    val id: Int,
    val mouthNum: Int,
    val originalPrice: String,
    val priceSum: String,
    val productId: Int,
    val savePrice: String,
    var isChecked:Boolean =false
)

/*
 * One gift entry; every field is nullable, defaulting to zero or empty text.
 */
package com.garrator.sugermarry.data.model

data class ResponseUserHomeDataGiftList(
    val singleCount: Int? = 0,
    val giftName: String? = "",
    val giftUrl: String? = "",
)

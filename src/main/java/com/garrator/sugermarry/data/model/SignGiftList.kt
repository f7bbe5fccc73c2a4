/*
 * Holds one gift entry whose five fields are all required and non-null.
 */
package com.garrator.sugermarry.data.model

data class SignGiftList(
    val daySum: Int,
    val giftName: String,
    val giftUrl: String,
    val id: Int,
    val productId: Int
)

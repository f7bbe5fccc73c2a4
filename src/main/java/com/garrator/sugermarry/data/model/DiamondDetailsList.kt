/*
 * Nullable value holder; every field defaults to an empty string or zero.
 */
package com.garrator.sugermarry.data.model

data class DiamondDetailsList(
    val addTime: String?="",
    val giftId: Int?=0,
    val giftName: String?="",
    val id: Int?=0,
    val price: Int?=0,
    val type: Int?=0,
    val userId: Int?=0
)

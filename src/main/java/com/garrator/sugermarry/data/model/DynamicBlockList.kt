/*
 * Nullable holder of user id, name, age, city, photo, vip and time values, each defaulting to zero
 * or empty.
 */
package com.garrator.sugermarry.data.model

data class DynamicBlockList(
    val userId: Int?=0,
    val userName: String?="",
    val age: Int?=0,

    val workCity: String?="",
    val photoUrl: String?="",
    val vip: Int?=0,
    val addTime: String?=""
)

/*
 * Holds one recommended user's profile fields; every property is nullable, defaulting to zero or
 * empty text.
 */
package com.garrator.sugermarry.data.model

data class MoreRecommendList(
    val age: Int? = 0,
    val annualIncome: String? = "",
    val url: String? = "",
    val userId: Int? = 0,
    val userName: String? = "",
    val workCity: String? = "",
    val addTime: String? = "",
    val vipType: Int? = 0
)

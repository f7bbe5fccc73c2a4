/*
 * Holds a user's id, name, age, income and url; every field is nullable and defaults to zero or
 * empty.
 */
package com.garrator.sugermarry.data.model

data class ResponseHomeRecommendUser(
    val age: Int? = 0,
    val annualIncome: String? = "",
    val url: String? = "",
    val userId: Int? = 0,
    val userName: String? = ""
)

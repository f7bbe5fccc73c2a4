/*
 * Holds a user's age, income, photo, vip grade, work location and add time; every field is
 * nullable and defaults to zero or empty.
 */
package com.garrator.sugermarry.data.model

data class ResponseILike(
    val addTime: String? = "",
    val age: Int? = 0,
    val annualIncome: String? = "",
    val photoUrl: String? = "",
    val userId: Int? = 0,
    val userName: String? = "",
    val vipGrade: String? = "",
    val vipUrl: String? = "",
    val workCity: String? = "",
    val workDetails: String? = "",
    val workProvince: String? = ""
)

/*
 * Holds a user's profile fields, each nullable but defaulting to zero, an empty string or an empty
 * list.
 */
package com.garrator.sugermarry.data.model

/**
 * Only love and unmarried are var, so they can change after construction; the other fields stay
 * fixed.
 */
data class UserX(
    val age: Int? = 0,
    val annualIncome: String? = "",
    val householdRegister: String? = "",
    val id: Int? = 0,
    val introduceOneself: String? = "",
    var love: Int? = 0,
    val photoPersonalList: List<PhotoPersonal>? = listOf(),
    val photoUrl: String? = "",
    val userName: String? = "",
    val vip: Int? = 0,
    val realName:Int? = 0,
    val workCity: String? = "",
    val workProvince: String? = "",
    val mobile: String? = "",
    var unmarried: Int? = 0
)

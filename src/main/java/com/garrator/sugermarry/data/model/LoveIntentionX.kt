/*
 * Immutable record of text and number fields plus paging and return code fields, each defaulted so
 * an instance can be built with no arguments.
 */
package com.garrator.sugermarry.data.model

/**
 * Only children is non-nullable; high and weight default to "0", other text fields to empty
 * strings.
 */
data class LoveIntentionX(
    val age: String? = "",
    val annualIncome: String? = "",
    val children: Int = 0,
    val constellation: String? = "",
    val constellationCode: String? = "",
    val educational: String? = "",
    val high: String? = "0",
    val householdRegister: String? = "",
    val id: Int? = 0,
    val maritalStatus: String? = "",
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val purchaseSituation: String? = "",
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val userId: Int? = 0,
    val weight: String? = "0",
    val workCity: String? = "",
    val workDetails: String? = "",
    val workProvince: String? = ""
)

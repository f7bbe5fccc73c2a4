/*
 * Holds one read-only record of preference values; each property is nullable but defaults to "" or
 * 0, so omitted arguments never yield null, though an explicit null still can.
 */
package com.garrator.sugermarry.data.model

/**
 * A plain class rather than a data class, so equality is by reference and no copy or componentN
 * functions exist.
 */
class LoveIntention(
        val age: String? = "",
        val children: Int? = 0,
        val constellation: String? = "",
        val constellationCode: String? = "",
        val annualIncome: String? = "",
        val educational: String? = "",
        val high: String? = "",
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
        val weight: String? = "",
        val workCity: String? = "",
        val workDetails: String? = "",
        val workProvince: String? = ""
)

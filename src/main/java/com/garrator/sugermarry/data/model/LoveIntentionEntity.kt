/*
 * Mirrors LoveIntention's 23 property names and types as a mutable data class, so values can be
 * set after construction and compared by content.
 */
package com.garrator.sugermarry.data.model

/**
 * Generated equals, hashCode and componentN follow this declaration order, which differs from
 * LoveIntention's, so copying between them by position would misplace values; changing any var
 * changes the hashCode of an instance already in a hash set.
 */
data class LoveIntentionEntity(
        var age: String? = "",
        var annualIncome: String? = "",
        var children: Int? = 0,
        var constellation: String? = "",
        var constellationCode: String? = "",
        var high: String? = "",
        var householdRegister: String? = "",
        var id: Int? = 0,
        var maritalStatus: String? = "",
        var offset: Int? = 0,
        var pageCount: Int? = 0,
        var pageNo: Int? = 0,
        var pageSize: Int? = 0,
        var returncode: Int? = 0,
        var returninfo: String? = "",
        var returnurl: String? = "",
        var userId: Int? = 0,
        var weight: String? = "",
        var workCity: String? = "",
        var workDetails: String? = "",
        var workProvince: String? = "",
        var purchaseSituation: String? = "",
        var educational: String? = ""
)

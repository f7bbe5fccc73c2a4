/*
 * Bundles one course's details with paging fields and a return code, info and URL into a single
 * immutable value, where every property is optional.
 */
package com.garrator.sugermarry.data.model

/**
 * Each property has a default, so any subset can be passed by name; each can still be set to null,
 * so readers must handle null. Unit price and incomes are held as strings, not numbers.
 */
data class MlCourseProduct(
    val addTime: String? = "",
    val buyCount: Int? = 0,
    val buyStatus: Int? = 0,
    val courseName: String? = "",
    val coursePayBase: Int? = 0,
    val courseProIncome: String? = "",
    val courseReaIncome: String? = "",
    val courseStatus: Int? = 0,
    val courseSynopsis: String? = "",
    val courseUnitPrice: String? = "",
    val courseUrl: String? = "",
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val quitCount: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val teacherId: Int? = 0,
    val userId: Int? = 0,
    val courseTime: String? = "",
    val coursePhoto: String? = ""
)

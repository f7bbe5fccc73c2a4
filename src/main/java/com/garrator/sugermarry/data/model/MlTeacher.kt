/*
 * Holds a teacher record in read-only nullable fields, combining profile values like jobYear and
 * territory with paging counters and the returncode, returninfo and returnurl fields.
 */
package com.garrator.sugermarry.data.model

/**
 * All parameters default to 0 or an empty string, so the class has a no-argument constructor.
 */
data class MlTeacher(
    val addTime: String? = "",
    val companyStatus: Int? = 0,
    val courseStyle: String? = "",
    val douyinStatus: Int? = 0,
    val id: Int? = 0,
    val jobYear: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val realnameStatus: Int? = 0,
    val realpeopleStatus: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val serviceDetail: String? = "",
    val teacherId: Int? = 0,
    val territory: String? = "",
    val titleName: String? = "",
    val weiboStatus: Int? = 0
)

/*
 * Holds one record with nullable return-status fields, paging numbers, and tortureId, tortureName
 * and userId values.
 */
package com.garrator.sugermarry.data.model

/**
 * Every field defaults to 0 or an empty string, so a no-argument instance is possible, yet any
 * field may still hold null.
 */
data class LabelAddEntity(
    val addTime: String? = "",
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val tortureId: Int? = 0,
    val tortureName: String? = "",
    val userId: Int? = 0
)

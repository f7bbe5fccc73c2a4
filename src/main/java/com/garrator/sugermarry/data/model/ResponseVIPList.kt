/*
 * Holds one VIP record as read-only values; no field is nullable or has a default, so every value
 * must be supplied.
 */
package com.garrator.sugermarry.data.model

data class ResponseVIPList(
    val addTime: String,
    val id: Int,
    val offset: Int,
    val pageCount: Int,
    val pageNo: Int,
    val pageSize: Int,
    val price: Int,
    val returncode: Int,
    val returninfo: String,
    val returnurl: String,
    val type: Int,
    val updateUserId: Int,
    val url: String,
    val useTime: Int,
    val vipGrade: String,
    val vipType: Int
)

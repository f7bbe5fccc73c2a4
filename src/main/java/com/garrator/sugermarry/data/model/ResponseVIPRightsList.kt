/*
 * Holds one VIP rights entry as read-only values; times and text stay strings, ids and counts
 * integers, and none may be null.
 */
package com.garrator.sugermarry.data.model

data class ResponseVIPRightsList(
    val addTime: String,
    val content: String,
    val dateOver: String,
    val functionName: String,
    val id: Int,
    val offset: Int,
    val pageCount: Int,
    val pageNo: Int,
    val pageSize: Int,
    val returncode: Int,
    val returninfo: String,
    val returnurl: String,
    val sort: Int,
    val userId: Int,
    val vipShopId: Int,
    val vipShow: Int,
    val vipPic: String
)

/*
 * Holds one dynamic message record whose properties are all nullable and default to an empty
 * string, zero or empty list, so an instance can be built from any subset of fields.
 */
package com.garrator.sugermarry.data.model

/**
 * Only giftNum, praiseNum and praiseStatus are var, so those counts can change in place, but that
 * also changes equals and hashCode, which the data class derives from all properties.
 */
data class MlDynamicMsgVo(
    val addTime: String? = "",
    val addTimeBegin: String? = "",
    val addTimeEnd: String? = "",
    val age: String? = "",
    val commentNum: Int? = 0,
    val commentsContent: String? = "",
    val commentsList: List<Any?>? = listOf(),
    val content: String? = "",
    val deleteStatus: Int? = 0,
    var giftNum: Int? = 0,
    val high: String? = "",
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val photoUrl: String? = "",
    val picUrl: String? = "",
    val position: String? = "",
    var praiseNum: Int? = 0,
    var praiseStatus: Int? = 0,
    val praiseUserId: String? = "",
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val sex: String? = "",
    val synchronizationPic: Int? = 0,
    val topId: Int? = 0,
    val type: String? = "",
    val userId: Int? = 0,
    val userName: String? = "",
    val vipUrl: String? = "",
    val vipType: Int? = 0,
    val workCity: String? = "",
    val workDetails: String? = "",
    val workProvince: String? = "",
)

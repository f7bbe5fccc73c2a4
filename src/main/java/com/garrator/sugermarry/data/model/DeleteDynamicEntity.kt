/*
 * Holds a record mixing a status reply (return code, info, url), paging values and a post's
 * content, counts and author details, with no behaviour beyond what a data class generates.
 */
package com.garrator.sugermarry.data.model

/**
 * Every property defaults to an empty string, zero or empty list, so an instance can be built with
 * no arguments, yet each stays nullable, so readers must handle null too.
 */
data class DeleteDynamicEntity(
    val addTime: String? = "",
    val addTimeBegin: String? = "",
    val addTimeEnd: String? = "",
    val age: String? = "",
    val commentNum: Int? = 0,
    val commentsContent: String? = "",
    val commentsList: List<CommentsX>? = listOf(),
    val content: String? = "",
    val deleteStatus: Int? = 0,
    val giftNum: Int? = 0,
    val high: String? = "",
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val photoUrl: String? = "",
    val picUrl: String? = "",
    val position: String? = "",
    val praiseNum: Int? = 0,
    val praiseStatus: Int? = 0,
    val praiseUserId: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val sex: String? = "",
    val synchronizationPic: Int? = 0,
    val topId: Int? = 0,
    val type: Int? = 0,
    val userId: Int? = 0,
    val userName: String? = "",
    val vipUrl: String? = "",
    val workCity: String? = "",
    val workDetails: String? = "",
    val workProvince: String? = ""
)

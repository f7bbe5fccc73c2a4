/*
 * Flat read-only record mixing one post's text, picture, counts and author id with paging fields
 * and return code, info and URL.
 */
package com.garrator.sugermarry.data.model

/**
 * Every field is nullable yet defaults to empty or zero.
 */
data class NewDynamicMsg(

    val addTime: String? = "",
    val commentNum: Int? = 0,
    val content: String? = "",
    val deleteStatus: Int? = 0,
    val giftNum: Int? = 0,
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val picUrl: String? = "",
    val position: String? = "",
    val praiseNum: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val synchronizationPic: Int? = 0,
    val topId: Int? = 0,
    val userId: Int? = 0
)

/*
 * Carries a comment's content, author id and praise count alongside paging and return fields.
 */
package com.garrator.sugermarry.data.model

/**
 * Defaults of empty or zero let it build with no arguments.
 */
data class CommentsXX(
    val addTime: String? = "",
    val commentUserId: Int? = 0,
    val content: String? = "",
    val dynamicId: Int? = 0,
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val praiseNum: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val type: Int? = 0
)

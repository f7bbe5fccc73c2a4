/*
 * Holds one read-only comment record along with paging and return-status fields.
 */
package com.garrator.sugermarry.data.model

/**
 * Every property is nullable but defaults to zero or an empty string, so it can be built with no
 * arguments.
 */
data class CommentDeleteEntity(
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

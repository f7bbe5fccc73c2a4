/*
 * One flat holder that mixes praise-record, paging and return-status fields; each is nullable yet
 * defaults to zero or an empty string.
 */
package com.garrator.sugermarry.data.model

data class UserPraiseList(
    val addTime: String? = "",
    val dynamicId: Int? = 0,
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val photoUrl: String? = "",
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val type: Int? = 0,
    val userId: Int? = 0
)

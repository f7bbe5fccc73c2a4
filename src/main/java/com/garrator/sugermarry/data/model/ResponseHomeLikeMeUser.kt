/*
 * Data holder combining one user's id, nickname, vip type and like time with paging and
 * return-code fields; every field is nullable and defaults to zero or empty.
 */
package com.garrator.sugermarry.data.model

data class ResponseHomeLikeMeUser(
    val id: Int? = 0,
    val vipType: Int? = 0,
    val likeTime: String? = "",
    val nickname: String? = "",
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val url: String? = ""
)

/*
 * Immutable record pairing userId with loseInterestUserId, alongside paging fields and returncode,
 * returninfo, returnurl.
 */
package com.garrator.sugermarry.data.model

/**
 * All defaults allow no-argument construction.
 */
data class BlockUserEntity(
    val addTime: String? = "",
    val id: Int? = 0,
    val loseInterestUserId: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val type: Int? = 0,
    val userId: Int? = 0
)

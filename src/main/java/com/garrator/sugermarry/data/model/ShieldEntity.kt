/*
 * Holds one record with user ids, paging fields and a return code, info and url.
 */
package com.garrator.sugermarry.data.model

/**
 * Every field has a default, so it can be built with no arguments.
 */
data class ShieldEntity (
    var addTime: String? = "",
    var id: Int? = 0,
    var loseInterestUserId: Int? = 0,
    var offset: Int? = 0,
    var pageCount: Int? = 0,
    var pageNo: Int? = 0,
    var pageSize: Int? = 0,
    var returncode: Int? = 0,
    var returninfo: String? = "",
    var returnurl: String? = "",
    var type: Int? = 0,
    var userId: Int? = 0
)

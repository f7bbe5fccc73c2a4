/*
 * Mutable holder for a withdrawal record that also carries paging fields (pageNo, pageSize,
 * pageCount, offset) and reply fields (returncode, returninfo, returnurl). Every field is nullable
 * with a default, so an empty instance can be built and filled in later.
 */
package com.garrator.sugermarry.data.model

data class WithdrawEntity(
        var addTime: String? = "",
        var id: Int? = 0,
        var offset: Int? = 0,
        var outNo: String? = "",
        var pageCount: Int? = 0,
        var pageNo: Int? = 0,
        var pageSize: Int? = 0,
        var returncode: Int? = 0,
        var returninfo: String? = "",
        var returnurl: String? = "",
        var thirdNo: String? = "",
        var token: String? = "",
        var userId: Int? = 0,
        var withdrawSource: Int? = 0,
        var withdrawAccount: String? = "",
        var withdrawPrice: String? = "",
        var withdrawWay: String? = ""
)

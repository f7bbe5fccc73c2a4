/*
 * Settable page number, page size and token, defaulting to zero or empty.
 */
package com.garrator.sugermarry.data.model

data class DiamondDetailsListEntity(
    var pageNo: Int? = 0,
    var pageSize: Int? = 0,
    var token: String? = ""
)

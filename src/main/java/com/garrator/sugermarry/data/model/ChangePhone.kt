/*
 * Mutable holder for old and new phone, code, and paging fields.
 */
package com.garrator.sugermarry.data.model

data class ChangePhone(
    var code: String? = "",
    var offset: Int? = 0,
    var oldPhone: String? = "",
    var pageNo: Int? = 0,
    var pageSize: Int? = 0,
    var phone: String? = ""
)

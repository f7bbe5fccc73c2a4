/*
 * Carries mutable paging, type and user fields, each nullable and defaulting to zero.
 */
package com.garrator.sugermarry.data.model

data class MyGiftEntity(
    var offsite: Int? = 0,
    var pageNo: Int? = 0,
    var pageSize: Int? = 0,
    var type: Int? = 0,
    var userId: Int? = 0
)

/*
 * Holds mutable nullable fields that each default to zero or an empty string and can be set after
 * construction.
 */
package com.garrator.sugermarry.data.model

data class DeleteBlackUserEntity(
    var id: Int?=0,
    var offset: Int? = 0,
    var pageNo: Int?=0,
    var pageSize: Int? = 0,
    var token: String? = "",
    var type: Int?=0,
    var userId: Int? = 0
)

/*
 * Holds a mutable comment record that also carries the reviewed user's id and a comment status.
 */
package com.garrator.sugermarry.data.model

/**
 * Properties are var, so callers can change them in place; commentStatus is the only one that
 * defaults to 1 rather than zero or an empty string.
 */
data class CommentDynamicEntity(
    var addTime: String? = "",
    var beReviewedUserId: Int? = 0,
    var commentStatus: Int?=1,
    var commentUserId: Int? = 0,
    var content: String? = "",
    var dynamicId: Int? = 0,
    var id: Int? = 0,
    var offset: Int? = 0,
    var pageCount: Int? = 0,
    var pageNo: Int? = 0,
    var pageSize: Int? = 0,
    var praiseNum: Int? = 0,
    var returncode: Int? = 0,
    var returninfo: String? = "",
    var returnurl: String? = "",
    var type: Int? = 0
)

/*
 * Mutable record of one article comment: its author, the reviewed user, praise count and status
 * flags, all nullable with empty or zero defaults.
 */
package com.garrator.sugermarry.data.model

data class ArticleCommentList(
    var beReviewedUserId: Int?=0,
    var beReviewedUserName: String?="",
    var content: String?="",
    var id: Int?=0,
    var userId: Int?=0,
    var photoUrl: String?="",
    var praiseNum: Int?=0,
    var praiseStatus: Int?=0,
    var commentStatus: Int? = 0,
    var userName: String?=""
)

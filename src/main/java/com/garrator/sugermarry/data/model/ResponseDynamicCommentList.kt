package com.garrator.sugermarry.data.model

/**
 * 评论列表返回
 */
data class ResponseDynamicCommentList(
    val addTime: String? = "",
    val beReviewedUserId: Int? =0,
    val beReviewedUserName: String? = "",
    val commentStatus: Int? = 0,
    val commentUserId: Int? = 0,
    val content: String? ="",
    val dynamicId: Int? = 0,
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val photoUrl: String? = "",
    val praiseNum: Int? = 0,
    val praiseStatus: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val type: Int? = 0,
    val userId: Int? = 0,
    val userName: String? = ""
)

package com.garrator.sugermarry.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A row of the likes-and-comments list: type 1 is a like, 2 a comment (LikeCommentListAdapter has a
 * layout for each).
 */
class MultipleItemLikeCommentList(
    private val type: Int,
    val likeCommentList: LikeCommentList
) : MultiItemEntity {
    /**
     * The adapter picks the row layout by this value: 1 is a like, 2 a comment.
     */
    override fun getItemType(): Int = type
}

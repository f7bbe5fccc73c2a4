package com.garrator.sugermarry.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A row of a member's own posts: type 1 is text only, 3 has a picture (MyDynamicListAdapter has a
 * layout for each).
 */
class MultipleItemMyDynamicList(
    private val type: Int,
    val myDynamicList: MyDynamicList
) : MultiItemEntity {
    /**
     * The adapter picks the row layout by this value: 1 is text only, 3 has a picture.
     */
    override fun getItemType(): Int = type
}

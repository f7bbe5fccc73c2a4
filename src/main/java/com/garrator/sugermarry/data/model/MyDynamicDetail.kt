/*
 * Pairs one dynamic message with its praise list, defaulting to null and empty.
 */
package com.garrator.sugermarry.data.model

data class MyDynamicDetail(
    val mlDynamicMsgVO: MlDynamicMsgVOX? = null,
    val mlUserPraiseVOList: List<UserPraiseList>? = emptyList()
)

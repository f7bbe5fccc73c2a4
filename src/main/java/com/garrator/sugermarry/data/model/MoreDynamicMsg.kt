/*
 * Pairs a MlDynamicMsgVo list, empty by default, with readStatus, 0 by default.
 */
package com.garrator.sugermarry.data.model

data class MoreDynamicMsg(
    val mlDynamicMsgVoList: List<MlDynamicMsgVo>? = listOf(),
    val readStatus: Int? = 0
)

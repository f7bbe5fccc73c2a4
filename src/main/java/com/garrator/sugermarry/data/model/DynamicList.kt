/*
 * Bundles two nullable lists and a read status, with empty lists and zero as defaults.
 */
package com.garrator.sugermarry.data.model

data class DynamicList(
    val mlArticleList: List<MlArticle>? = emptyList(),
    val mlDynamicMsgVoList: List<MlDynamicMsgVo>? = emptyList(),
    val readStatus: Int? = 0
)

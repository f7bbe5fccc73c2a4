/*
 * Holds one dynamic entry's id, time, text and picture URL, all nullable.
 */
package com.garrator.sugermarry.data.model

data class MyDynamicList(
    val id: Int? = 0,
    val addTime: String? = "",
    val content: String? = "",
    val picUrl: String? = ""
)

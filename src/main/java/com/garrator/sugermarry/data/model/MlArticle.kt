/*
 * Holds one article's title, text, link and read count, alongside paging counters and return
 * status fields, all nullable.
 */
package com.garrator.sugermarry.data.model

/**
 * Every parameter has a default, so an instance can be built with no arguments and unset fields
 * read as zero or empty.
 */
data class MlArticle(
    val addTime: String? = "",
    val content: String? = "",
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val readNum: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val title: String? = "",
    val subtitle: String? = "",
    val url: String? = "",
    val useStatus: Int? = 0
)

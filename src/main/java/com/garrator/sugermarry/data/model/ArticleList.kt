/*
 * Holds one article's text fields together with paging and return-code fields, each nullable and
 * defaulting to an empty string or zero.
 */
package com.garrator.sugermarry.data.model

/**
 * Every parameter has a default, so an instance can be built with no arguments.
 */
data class ArticleList(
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
    val url: String? = "",
    val useStatus: Int? = 0,
    val subtitle: String? = "",
    val type: String? = ""
)

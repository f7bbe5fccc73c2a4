/*
 * Read-only banner record whose eight fields are all nullable, each defaulting to zero or an empty
 * string.
 */
package com.garrator.sugermarry.data.model

data class BannerEntity(
    val id: Int? = 0,
    val addTime: String? = "",
    val deleteStatus: Int? = 0,
    val url: String? = "",
    val urlLink: String? = "",
    val sort: Int? = 0,
    val userId: Int? = 0,
    val updateTime: String? = ""
)

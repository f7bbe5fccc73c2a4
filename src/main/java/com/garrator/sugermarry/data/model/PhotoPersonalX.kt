/*
 * Holds the same record fields as PhotoPersonal without Parcelable support or a selection flag;
 * updateTime is typed Any?, so it is not limited to strings.
 */
package com.garrator.sugermarry.data.model

data class PhotoPersonalX(
    val addTime: String? = "",
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val photoAlbumId: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val title: String? = "",
    val updateTime: Any? = Any(),
    val url: String? = "",
    val useState: Int? = 0,
    val userId: Int? = 0
)

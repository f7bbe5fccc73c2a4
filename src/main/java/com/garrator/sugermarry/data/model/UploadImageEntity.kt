/*
 * Every property is nullable and defaults to "" or 0, so an instance can be built with no
 * arguments. Image fields such as url, title and the two times sit beside paging fields and
 * returncode, returninfo and returnurl.
 */
package com.garrator.sugermarry.data.model

data class UploadImageEntity(val addTime: String? = "", val id: Int? = 0, val offset: Int? = 0,
                             val pageCount: Int? = 0, val pageNo: Int? = 0, val pageSize: Int? = 0,
                             val photoAlbumId: Int? = 0, val returncode: Int? = 0, val returninfo: String? = "",
                             val returnurl: String? = "", val title: String? = "", val updateTime: String? = "",
                             val url: String? = "", val useState: Int? = 0, val userId: Int? = 0)

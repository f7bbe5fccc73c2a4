/*
 * Holds one album photo record alongside paging counters and returncode, returninfo and returnurl
 * fields; every property is nullable, defaulting to an empty string or zero.
 */
package com.garrator.sugermarry.data.model

data class UploadPhotoToAlbumEntity(
    var addTime: String? = "",
    var id: Int? = 0,
    var offset: Int? = 0,
    var pageCount: Int? = 0,
    var pageNo: Int? = 0,
    var pageSize: Int? = 0,
    var photoAlbumId: Int? = 0,
    var returncode: Int? = 0,
    var returninfo: String? = "",
    var returnurl: String? = "",
    var title: String? = "",
    var updateTime: String? = "",
    var url: String? = "",
    var useState: Int? = 0,
    var userId: Int? = 0
)

/*
 * Holds one photo record together with paging fields and return-code fields in a single immutable
 * data class with no behaviour of its own.
 */
package com.garrator.sugermarry.data.model

/**
 * Every property is nullable with an empty-string or zero default, so readers must still check for
 * null despite the defaults.
 */
data class PhotopPersonal(

    val addTime : String? = "",
    val base64url : String? = "",
    val id : Int? = 0,
    val material_imgid : Int? = 0,
    val name : String? = "",
    val offset : Int? = 0,
    val pageCount : Int? = 0,
    val pageNo : Int? = 0,
    val pageSize : Int? = 0,
    val photoAlbumId : Int? = 0,
    val returncode : Int? = 0,
    val returninfo : String? = "",
    val returnurl : String? = "",
    val title : String? = "",
    val updateTime : String? = "",
    val upload_display : Int? = 0,
    val upload_number : Int? = 0,
    val upload_type : Int? = 0,
    val url : String? = "",
    val useState : Int? = 0,
    val userId : Int? = 0,
    val userName : String? = ""
)

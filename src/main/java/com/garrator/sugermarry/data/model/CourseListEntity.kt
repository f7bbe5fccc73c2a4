/*
 * Holds paging, status, id and token values; each field is nullable and defaults to zero or empty.
 */
package com.garrator.sugermarry.data.model

data class CourseListEntity (
    var courseStatus:Int? = 0,
    var offset:Int? = 0,
    var pageNo:Int? = 0,
    var pageSize:Int? = 0,
    var teacherId:Int? = 0,
    var token:String? = "",
    var userId:Int? = 0

)

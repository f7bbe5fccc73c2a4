/*
 * Carries mutable paging fields and workCity, which default to 0 and an empty string.
 */
package com.garrator.sugermarry.data.model

data class MoreRecommendEntity(
    var offset:Int? = 0,
    var pageNo:Int? = 0,
    var pageSize:Int? = 0,
    var workCity:String? = "",
)

/*
 * Holds the page number, page size and work city for a search, each optional.
 */
package com.garrator.sugermarry.data.model

data class SearchDynamicEntity(
        var pageNo: Int? = 0,
        var pageSize: Int? = 0,
        var workCity: String? = ""
)

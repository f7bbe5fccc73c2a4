/*
 * Mutable holder for one gift record, mixing product, user, paging and return-status fields.
 */
package com.garrator.sugermarry.data.model

/**
 * Every property is nullable with a default, so a no-argument instance is possible and any field
 * may stay unset.
 */
data class BagSendGiftEntity(
    var addTime: String? = "",
    var doneeId: Int? = 0,
    var dynamicId: Int? = 0,
    var id: Int? = 0,
    var offset: Int? = 0,
    var pageCount: Int? = 0,
    var pageNo: Int? = 0,
    var pageSize: Int? = 0,
    var productId: Int? = 0,
    var productName: String? = "",
    var productNum: Int? = 0,
    var productUrl: String? = "",
    var returncode: Int? = 0,
    var returninfo: String? = "",
    var returnurl: String? = "",
    var userId: Int? = 0
)

package com.garrator.sugermarry.data.model

/*礼物实体类*/
data class BackBagGiftEntity(
    val addTime: String? = "",
    val doneeId: Int? = 0,
    val dynamicId: Int? = 0,
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val productId: Int? = 0,
    val productName: String? = "",
    val productNum: Int? = 0,
    val productUrl: String? = "",
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val userId: Int? = 0
)

package com.garrator.sugermarry.data.model

/**
 * ---------------------------------------------------------------------------------------------------
 *
 * 文件名称: VipShopEntity
 * 功    能: VIP 商品实体
 *
 * ---------------------------------------------------------------------------------------------------
 */
data class VipShopEntity(
    val addTime: String? = "",
    val doneeId: Int?=0,
    val dynamicId: Int?=0,
    val id: Int?=0,
    val offset: Int?=0,
    val pageCount: Int?=0,
    val pageNo: Int?=0,
    val pageSize: Int?=0,
    val price: Int?=0,
    val returncode: Int?=0,
    val returninfo: String?="",
    val returnurl: String?="",
    val type: Int?=0,
    val updateUserId: Int?=0,
    val url: String?="",
    val useTime: Int?=0,
    val vipGrade: String? = "",
)

package com.garrator.sugermarry.data.model

/**
 * 推荐实体类
 */
data class Recommend(
    // 添加时间
    val addTime: String? = "",
    val id: Int? = 0,
    val offset: Int? = 0,
    val pageCount: Int? = 0,
    val pageNo: Int? = 0,
    val pageSize: Int? = 0,
    val price: Int? = 0,
    val returncode: Int? = 0,
    val returninfo: String? = "",
    val returnurl: String? = "",
    val type: Int? = 0,
    val updateUserId: Int? = 0,
    val url: String? = "",
    val useTime: Int? = 0,
    val vipGrade: String? = "",
    val vipStatus: Int? = 0,
    val vipType: Int? = 0,

    var isChecked: Boolean = false
)

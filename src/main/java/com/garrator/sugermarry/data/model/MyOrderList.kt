package com.garrator.sugermarry.data.model

/**
 * 我的-我的订单
 */
data class MyOrderList(
    val teacherId: Int? = 0,// 0
    val orderCode: String? = "",
    val photoUrl: String? = "",
    val teacherName: String? = "",
    val courseSynopsis: String? = "",
    val courseUrl: String? = "",
    val orderPayprice: String? = "",
    val orderStatus: String? = "",
    val refundStatus: Int? = 0,
    val addTime: String? = "",
    val payTime: String? = "",
    val buyCount: Int? = 0,
    val courseId: Int? = 0,// 0
    val coursePrice: String? = "",
    val coursePhoto: String? = "",
)

package com.garrator.sugermarry.data.model

/**
 * 我的-我收到的礼物
 */
data class MyGiftUserList(
    var userId: Int? = 0,// 0
    var userUrl: String? = "",
    var userName: String? = "",
    var count: Int? = 0,// 0
    var giftUrl: String? = "",
    var giftName: String? = "",
    var singleGiftCount: Int? = 0,// 0
    var sumPrice:String? = "",//总价
)

package com.garrator.sugermarry.data.model

/**
 * 获取个人中心各种冒泡数
 */
data class PersonalCentreData(
    val lookMe:Int? = 0,//浏览我
    val lookNoRead:Int = 0,//浏览我的未读数
    val loveMe:Int? = 0,//关注我
    val loveMeNoRead:Int = 0,//关注我的未读数
    val loveYouNoRead:Int = 0,//我关注的未读数
    val loveYour:Int? = 0,//我关注的
    val photo:String? = "",//头像
)

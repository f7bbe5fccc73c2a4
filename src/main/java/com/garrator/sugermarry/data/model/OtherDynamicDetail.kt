package com.garrator.sugermarry.data.model

/**
 * 描述 : 对方动态详情
 */

data class OtherDynamicDetail(
    val addTime: String,
    val addTimeBegin: String,
    val addTimeEnd: String,
    val age: String,
    val commentNum: Int,
    val commentsContent: String,
    val commentsList: List<Any>,
    val content: String,
    val deleteStatus: Int,
    val giftNum: Int,
    val high: String,
    val id: Int,
    val offset: Int,
    val pageCount: Int,
    val pageNo: Int,
    val pageSize: Int,
    val photoUrl: String,
    val picUrl: String,
    val position: String,
    val praiseNum: Int,
    val praiseStatus: Int,
    val praiseUserId: Int,
    val returncode: Int,
    val returninfo: String,
    val returnurl: String,
    val sex: String,
    val synchronizationPic: Int,
    val topId: Int,
    val type: Int,
    val userId: Int,
    val userName: String,
    val vipType: Int,
    val vipUrl: String,
    val workCity: String,
    val workDetails: String,
    val workProvince: String
)

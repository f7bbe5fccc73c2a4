package com.garrator.sugermarry.data.model

/**
 * 评论列表里的
 */
data class LikeCommentList(
    val addTime: String,//添加时间
    val addTimeBegin: String,
    val addTimeEnd: String,
    val age: String,
    val commentNum: Int,//评论数量
    val commentsContent: String,//回复内容
    val commentsList: List<Any>,
    val content: String,//评论内容
    var deleteStatus: Int,
    val giftNum: Int,
    val high: String,
    val id: Int, //评论id
    val offset: Int,
    val pageCount: Int,
    val pageNo: Int,
    val pageSize: Int,
    val photoUrl: String,
    val picUrl: String,
    val position: String,
    val praiseNum: Int,//点赞数量
    val praiseStatus: Int,
    val praiseUserId: Int,//点赞用户Id
    val returncode: Int,
    val returninfo: String,
    val returnurl: String,
    val sex: String,
    val synchronizationPic: Int,
    val topId: Int,
    val type: Int,
    val userId: Int,//用户id
    val belongUserId: Int,//话题所属用户id
    val userName: String,//用户名
    val vipType: Int,
    val vipUrl: String,
    val workCity: String,
    val workDetails: String,
    val workProvince: String
)

package com.garrator.sugermarry.data.model

//用于请求列表参数
data class CommonRequestEntity(

  //添加时间
  var addTime: String? = "",
  //帖子状态
  var deleteStatus: Int? = 0,
  var id: Int? = 0,
  //被点赞的id
  var loveUserId: Int? = 0,
  //起始
  var offset: Int? = 0,
  //总数
  var pageCount: Int? = 0,
  //页
  var pageNo: Int? = 0,
  //条
  var pageSize: Int? = 0,
  //消息阅读状态
  var readStatus: Int? = 0,
  //公共响应码
  var returncode: Int? = 0,
  //公共返回信息
  var returninfo: String? = "",
  var returnurl: String? = "",
  //用户id
  var userId: Int? = 0
)

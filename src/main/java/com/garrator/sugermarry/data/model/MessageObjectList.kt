package com.garrator.sugermarry.data.model

//消息的数据模型
data class MessageObjectList(
    val realnameState: Int? = 0,
    val userId: Int? = 0,
    val age: Int? = 0,
    val vipType: Int = 0,
    val userType: Int? = 0,
    val photoUrl: String? = "",
    val mobile: String? = "",
    val name: String? = "",
    val workCity: String? = "",
    var conversationId: String = "",
    var msgTime: Long = 0,   //最新消息时间
    var unreadMsgCount: Int = 0,  //消息未读的数量
    var messageType: Int = 0,   //消息的类型
    var isSystemNotification :Boolean = false,  //如果是 true 表示消息要显示这一个系统通知
    var systemNotificationTitle :String? = "",  //系统消息的标题
    var systemNotificationTime:String? = ""     //系统消息发送的时间
)

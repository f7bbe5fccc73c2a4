package com.garrator.sugermarry.data.model

//系统消息的数据
data class MessagePageSystemNotification(
    val addTime: String? = "",
    val count: Int = 0,
    val content: String? = "",
    // A list item also says what tapping it opens (also serves as SystemNotificationList).
    val showType: Int? = 0,
    val showUserId: Int? = 0
)

package com.garrator.sugermarry.data.model

//系统消息的数据
data class MessagePageSystemNotification(
    val addTime: String? = "",
    val count: Int = 0,
    val content: String? = ""
)

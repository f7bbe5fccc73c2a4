/*
 * Groups phone, token and a numeric sendMessageStatus, each nullable with a default.
 */
package com.garrator.sugermarry.data.model

data class UserChatStatus (
    var phone: String? = "",
    var sendMessageStatus: Int? = 0,
    var token: String? = ""
)

/*
 * Carries MyMsgX, a user list and its count, each nullable with an empty or zero default.
 */
package com.garrator.sugermarry.data.model

data class ResponseHomeData2(
    val myMsg: MyMsgX? = MyMsgX(),
    val userList: List<UserX>? = listOf(),
    val userListCount: Int? = 0
)

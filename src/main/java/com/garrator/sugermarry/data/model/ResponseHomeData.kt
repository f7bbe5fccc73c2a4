/*
 * Bundles liked and recommended user lists, message data and a user list with its count; every
 * field has a default, and only commentSwich is non-nullable.
 */
package com.garrator.sugermarry.data.model

data class ResponseHomeData(
    val likeMeUser: List<ResponseHomeLikeMeUser>? = listOf(),
    val myMsg: MyMsg? = MyMsg(),
    val recommendUser: List<ResponseHomeRecommendUser>? = listOf(),
    val userList: List<UserX>? = listOf(),
    val userListCount: Int? = 0,
    val commentSwich: Int = 0
)

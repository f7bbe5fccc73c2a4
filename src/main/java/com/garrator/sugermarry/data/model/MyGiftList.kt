/*
 * Two nullable gift counts plus a user list that is never null, defaulting empty.
 */
package com.garrator.sugermarry.data.model

data class MyGiftList(
    var giveGiftCount: Int? = 0,
    var haveGiftCount: Int? = 0,
    var userList: List<MyGiftUserList> = emptyList()
)

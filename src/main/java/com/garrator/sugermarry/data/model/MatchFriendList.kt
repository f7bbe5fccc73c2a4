/*
 * Mutable record of five nullable fields, defaulted so no-argument construction works.
 */
package com.garrator.sugermarry.data.model

data class MatchFriendList(
    var id: Int? = 0,
    var userName: String? = "",
    var photoUrl: String? = "",
    var mobile: String? = "",
    var likeStatus: Int? = 0,
)

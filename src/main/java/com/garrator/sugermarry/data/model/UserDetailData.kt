/*
 * Only user is read-only, defaulting to a new UserXXXX; state and pic stay mutable.
 */
package com.garrator.sugermarry.data.model

data class UserDetailData(
    var state: Int? = 0,
    var pic: String? = "",
    val user: UserXXXX? = UserXXXX()
)

/*
 * Gift record whose only mutable, non-null field is isChecked, defaulting to false.
 */
package com.garrator.sugermarry.data.model

data class CheckInNotificationList(
    val id: Int? = 0,
    val userId: Int? = 0,
    val giftId: Int? = 0,
    val giftName: String? = "",
    val giftTime: String? = "",
    var isChecked: Boolean = false
)

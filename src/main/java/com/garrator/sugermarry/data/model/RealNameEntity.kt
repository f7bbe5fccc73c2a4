/*
 * Groups a card number, real name and token as mutable nullable strings.
 */
package com.garrator.sugermarry.data.model

data class RealNameEntity(
    var cardNO: String? = "",
    var realName: String? = "",
    var token: String? = ""
)

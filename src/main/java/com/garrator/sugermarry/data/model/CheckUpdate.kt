/*
 * Holds a response code, message and DataX payload, each with a default.
 */
package com.garrator.sugermarry.data.model

data class CheckUpdate(
    val code: Int? = 0,
    val message: String? = "",
    val data: DataX? = DataX()
)

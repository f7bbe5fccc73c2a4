/*
 * Immutable record of two ids plus username, password and uuid strings; every field is nullable,
 * with numbers defaulting to zero.
 */
package com.garrator.sugermarry.data.model

data class HuanXinIM(
    val id: Int? = 0,
    val userId: Int? = 0,
    val username: String? = "",
    val password: String? = "",
    val uuid: String? = ""
)

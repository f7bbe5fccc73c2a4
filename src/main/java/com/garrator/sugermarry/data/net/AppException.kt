/*
 * Exception that carries a numeric code, which defaults to 0, along with its message.
 */
package com.garrator.sugermarry.data.net

data class AppException(val code: Int = 0, val msg: String?) : Exception(msg)

/*
 * Defines an exception that carries a numeric result code and a message.
 */
package com.garrator.core.net

data class AppException(val code: Int = 0, val msg : String? ): Exception(msg)

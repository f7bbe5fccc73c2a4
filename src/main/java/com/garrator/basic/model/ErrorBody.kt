/*
 * Holds a server error code and message parsed from an error body.
 */
package com.garrator.basic.model

data class ErrorBody(
        val code: Int? = 0,
        val message: String? = ""
)

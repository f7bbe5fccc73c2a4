/*
 * Carries a single read-only nullable test string, defaulting to empty.
 */
package com.garrator.sugermarry.data.model

data class UserInfo(
    val test: String? = "",
)

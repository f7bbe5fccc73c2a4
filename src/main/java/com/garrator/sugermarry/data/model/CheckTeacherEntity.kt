/*
 * Mutable pair of teacherId and token, both nullable with defaults.
 */
package com.garrator.sugermarry.data.model

data class CheckTeacherEntity(
    var teacherId: Int? = 0,
    var token: String? = ""
)

/*
 * Carries one nullable, mutable userId that defaults to 0 when omitted.
 */
package com.garrator.sugermarry.data.model

data class ShowMarryEntity (
    var userId: Int? = 0
)

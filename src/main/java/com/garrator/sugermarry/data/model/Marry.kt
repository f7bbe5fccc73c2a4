/*
 * Immutable holder for one nullable picture string defaulting to empty.
 */
package com.garrator.sugermarry.data.model

data class Marry(
    val marryPic: String? = "",
)

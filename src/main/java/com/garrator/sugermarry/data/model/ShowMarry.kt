/*
 * Wraps one nullable Marry, defaulting to a newly built Marry().
 */
package com.garrator.sugermarry.data.model

data class ShowMarry(
    val marry: Marry? = Marry()
)

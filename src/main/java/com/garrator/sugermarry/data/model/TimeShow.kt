/*
 * Holds two nullable day counts, day and surplusDay, each defaulting to 0.
 */
package com.garrator.sugermarry.data.model

data class TimeShow(val day: Int? = 0, val surplusDay: Int? = 0)

package com.garrator.sugermarry.data.model

/**
 * Immutable holder pairing a position and a user value with a list of Recommend entries,
 * defaulting to zero and an empty list.
 */
data class HomeApplyRecommend(
    val position: Int? = 0,
    val recommendList: List<Recommend>? = listOf(),
    val user: Int? = 0
)

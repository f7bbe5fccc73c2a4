package com.garrator.sugermarry.data.model

/**
 * A member's real-name record on the homepage (ResponseUserHomeData.mlRealName); null when the
 * member has not been verified.
 */
data class MlRealName(
    val trueName: String? = "",
    val identityCard: String? = ""
)

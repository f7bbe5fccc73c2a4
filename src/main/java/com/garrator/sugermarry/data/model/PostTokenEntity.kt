/*
 * Carries a single token string in a mutable, nullable data class.
 */
package com.garrator.sugermarry.data.model

data class PostTokenEntity(
    var token: String?=""
)

/*
 * Pairs an access_token with a refresh_token, both required and non-null.
 */
package com.garrator.sugermarry.data.model

data class TokenEntity(val access_token: String, val refresh_token: String)

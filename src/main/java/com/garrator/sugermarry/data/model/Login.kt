/*
 * Holds a login token, which may be null and defaults to empty.
 */
package com.garrator.sugermarry.data.model

data class Login(var token: String? = "")

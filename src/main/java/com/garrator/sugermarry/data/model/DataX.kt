/*
 * Holds nullable fields that all default to zero or an empty string, so DataX() needs no
 * arguments.
 */
package com.garrator.sugermarry.data.model

data class DataX(
    val id: Int? = 0,
    val appType: String? = "",
    val version: String? = "",
    val downLink: String? = "",
    val udpateMsg: String? = "",
    val publishDate: String? = "",
    val stronger: Int? = 0,
    val updateStatus: Int? = 0
)

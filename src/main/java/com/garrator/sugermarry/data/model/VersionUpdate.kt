/*
 * Holds a version record's fields, each nullable but defaulting to an empty string or zero.
 */
package com.garrator.sugermarry.data.model

data class VersionUpdate(
    val appType: String? = "",
    val downLink: String? = "",
    val id: Int? = 0,
    val publishDate: String? = "",
    val stronger: Int? = 0,
    val udpateMsg: String? = "",
    val updateStatus: Int? = 0,
    val version: String? = ""
)

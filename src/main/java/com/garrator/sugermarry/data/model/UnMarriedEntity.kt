/*
 * Holds a nullable marryPic, token and userId, defaulting to "", "" and 0.
 */
package com.garrator.sugermarry.data.model

data class UnMarriedEntity(var marryPic: String? = "", var token: String? = "", var userId: Int? = 0)

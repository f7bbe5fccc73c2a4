/*
 * Holds a single feedback record as ten non-nullable fields without defaults, so a caller must
 * supply every value.
 */
package com.garrator.sugermarry.data.model

data class FeedbackRecordList(
    val addTime: String,
    val bereportedId: Int,
    val bereportedName: String,
    val content: String,
    val feedbackUrl: String,
    val photoUrl: String,
    val remarks: String,
    val reportedType: Int,
    val userId: Int,
    val userName: String
)

package com.garrator.sugermarry.data.model

/**
 * Request body of feedback: a feedback (reportedType 3) or a report of a post (1, with dynamicId)
 * or of a member (2, with bereportedId). feedbackUrl holds the uploaded pictures joined with ';'.
 */
data class FeedbackReportEntity(
    var addTime: String? = null,
    var content: String? = null,
    var feedbackUrl: String? = null,
    var feedbackPhone: String? = null,
    var bereportedId: Int? = null,
    var reportedType: Int? = null,
    var dynamicId: Int? = null,
    var userId: Int? = null
)
